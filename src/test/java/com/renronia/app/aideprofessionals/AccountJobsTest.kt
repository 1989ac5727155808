/*
 * Tests sign-in from the first screen. Each test starts a fresh TestSession, launches the app and
 * drives views by id. One test checks field and password errors before MainActivity opens. The
 * other checks that the launcher lands on SignInActivity or MainActivity depending on whether a
 * session is signed in.
 */
package com.renronia.app.aideprofessionals

import android.view.View
import android.widget.EditText
import com.renronia.app.aideprofessionals.features.authentication.SignInActivity
import com.renronia.app.aideprofessionals.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Opening the app and signing in.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @Before
    fun backend() = TestSession.start()

    @Test
    fun signInChecksFieldsAndPasswordThenOpensMain() {
        // Clicking login with both fields blank must show the number error before any password
        // check.
        val signIn = TestSession.launch()
        val login = signIn.findViewById<View>(R.id.ll_login)
        login.performClick()
        assertEquals(View.VISIBLE, signIn.findViewById<View>(R.id.tv_numberError).visibility)

        signIn.findViewById<EditText>(R.id.et_phoneNumber).setText("9170000001")
        signIn.findViewById<EditText>(R.id.et_password).setText("wrong-password")
        login.performClick()
        // A wrong password is rejected asynchronously, so the login error is polled rather than
        // read at once.
        assertTrue(TestSession.waitFor { signIn.findViewById<View>(R.id.tv_loginErr).visibility == View.VISIBLE })

        signIn.findViewById<EditText>(R.id.et_password).setText("Doctor#2024")
        login.performClick()
        var main: android.app.Activity? = null
        // The lambda assigns main as it polls; the condition holds once TestSession.next returns
        // the activity started from sign-in.
        assertTrue(TestSession.waitFor { main = TestSession.next(signIn); main != null })
        assertTrue(main is MainActivity)
        // A successful sign-in stores the doctor's id in the prefs.
        assertEquals("mp-doc", AIDE.prefs!!.mpId)
    }

    @Test
    fun launcherRoutesBySignInState() {
        assertTrue(TestSession.launch() is SignInActivity)
        // TestSession.signIn sets up the session, so the next launch is routed to MainActivity
        // instead of sign-in.
        TestSession.signIn("+639170000001", "Doctor#2024", "mp-doc")
        assertTrue(TestSession.launch() is MainActivity)
    }
}
