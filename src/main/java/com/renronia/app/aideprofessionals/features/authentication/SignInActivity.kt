/*
 * Signs a user in to AWS Mobile Client with a mobile number and password, then reads claims from
 * the Cognito ID token to fill the app prefs before opening MainActivity. A valid login click runs
 * signIn, and the DONE state leads to getMpDetails. If the mp id claim is absent, setMpCreds
 * fetches it from the API, writes it to the user's attributes and calls signIn again so that a
 * fresh token carries it. Once the mp id, prof id and phone number claims are all present, the
 * prefs are stored, the FCM token is sent through initFirebase and MainActivity starts. The login
 * button is disabled for the duration of an attempt, and cd holds the Rx subscriptions until
 * onDestroy.
 */
package com.renronia.app.aideprofessionals.features.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.request_bodies.MobileNumber
import com.renronia.app.aideprofessionals.helper.auth.MobileNumberFormatter
import com.renronia.app.aideprofessionals.helper.firebase.Firebase
import com.renronia.app.aideprofessionals.ui.MainActivity
import com.renronia.app.aideprofessionals.ui.help_center.support.SupportActivity
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.results.ForgotPasswordResult
import com.amazonaws.mobile.client.results.SignInResult
import com.amazonaws.mobile.client.results.SignInState
import com.amazonaws.mobile.client.results.Tokens
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails
import com.amplitude.api.Amplitude
import com.auth0.android.jwt.JWT
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_sign_in.*

class SignInActivity : AppCompatActivity() {
    // Assigned in onCreate. Click handlers and SDK callbacks use it for intents, toasts and
    // drawables.
    private lateinit var mContext : Context
    // Read once when the activity is constructed, so the !! throws unless AideRxService.proApi is
    // already set.
    private val apiPro: AideProApi = AideRxService.proApi!!
    // Holds the getMpId subscription and is passed to Firebase.updateFirebaseFromAPI. It is
    // cleared and disposed in onDestroy.
    private val cd = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        Amplitude.getInstance().logEvent(getString(R.string.sign_in))

        // Set before the listeners are attached, because every handler and callback below reads
        // mContext.
        mContext = this
        initializeViews()
        setListeners()
    }

    private fun setListeners(){
        ll_signUpNow.setOnClickListener{
            startActivity(Intent(mContext, SignUpActivity::class.java))
        }

        // Disabling the button stops a second click from starting a parallel sign-in. The sign-in
        // callbacks re-enable it on their error paths.
        ll_login.setOnClickListener {
            if(inputsValid()){
                ll_login.isEnabled = false
                signIn()
            }
        }

        // Toggles between INPUT_TYPE_PASS and plain text. After each type change the cursor is
        // moved back to the end of the text.
        tv_show.setOnClickListener {
            if (et_password.inputType == INPUT_TYPE_PASS) {
                et_password.inputType = InputType.TYPE_CLASS_TEXT
                et_password.setSelection(et_password.text.length);
                tv_show.text = getString(R.string.hide)
            } else {
                et_password.inputType = INPUT_TYPE_PASS
                et_password.setSelection(et_password.text.length);
                tv_show.text = getString(R.string.show)
            }
        }

        // Does the same toggle as tv_show but swaps the eye icon. Only the hide branch also resets
        // tv_show's label.
        ivShow.setOnClickListener {
            if (et_password.inputType == INPUT_TYPE_PASS) {
                et_password.inputType = InputType.TYPE_CLASS_TEXT
                et_password.setSelection(et_password.text.length);
                ivShow.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_visible))
            } else {
                et_password.inputType = INPUT_TYPE_PASS
                et_password.setSelection(et_password.text.length);
                tv_show.text = getString(R.string.show)
                ivShow.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_visible_off))
            }
        }

        tv_forgotPassword.setOnClickListener {
            startActivity(Intent(mContext, ForgotPasswordActivity::class.java))
        }

        // The "mode" extra set to "outsideApp" tells SupportActivity that it was opened before any
        // sign-in.
        tv_cantLogin.setOnClickListener {
            var iCantLogin = Intent(mContext, SupportActivity::class.java)
            iCantLogin.putExtra("mode", "outsideApp")
            startActivity(iCantLogin)
        }

    }

    // Returns at the first empty field, so only one error shows at a time. With both fields empty,
    // only tv_numberError becomes visible, and tv_passwordError keeps whatever visibility it had.
    private fun inputsValid(): Boolean{
        if(et_phoneNumber.text.isNullOrEmpty()){
            tv_numberError.visibility = View.VISIBLE
            return false
        }
        tv_numberError.visibility = View.GONE

        if(et_password.text.isNullOrEmpty()){
            tv_passwordError.visibility = View.VISIBLE
            return false
        }
        else{
            tv_passwordError.visibility = View.GONE
        }

        return true
    }

    companion object {
        /**
         * The toggles compare inputType for equality, so any value other than this exact flag
         * combination counts as visible text.
         */
        val INPUT_TYPE_PASS = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    // Hides the previous error and shows the loader in place of the login label until a callback
    // resets them.
    internal fun signIn(){
        tv_loginErr.visibility = View.GONE
        loader.visibility = View.VISIBLE
        tv_login.visibility = View.GONE

        // The typed digits get a "+63" prefix before formatting. For example, "9171234567" becomes
        // "+639171234567" before prepMobileNumber runs.
        val username = MobileNumberFormatter.prepMobileNumber("+63" + et_phoneNumber.text.toString())
        AWSMobileClient.getInstance()
                .signIn(
                        username,
                        et_password.text.toString(),
                        null,
                        object : com.amazonaws.mobile.client.Callback<SignInResult> {
                                    // The SDK callbacks can arrive off the main thread, so every
                                    // view change is wrapped in runOnUiThread.
                                    override fun onResult(signInResult: SignInResult) {
                                        Log.e("W-T", signInResult.signInState.toString())
                                        runOnUiThread {
                                            // Any state other than DONE, such as a pending
                                            // challenge, only re-enables the button and shows the
                                            // state in a toast.
                                            when (signInResult.signInState) {
                                                SignInState.DONE -> {
                                                    getMpDetails()
                                                }
                                                else ->{
                                                    ll_login.isEnabled = true
                                                    Toast.makeText(mContext, "Unsupported sign-in confirmation: " + signInResult.getSignInState(), Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                        }
                                    }

                                    override fun onError(e: java.lang.Exception) {
                                        Log.e("signin", e.toString())
                                        runOnUiThread {
                                            Toast.makeText(mContext, "Error: " + e.message, Toast.LENGTH_SHORT).show()
                                            ll_login.isEnabled = true
                                            loader.visibility = View.GONE
                                            tv_login.visibility = View.VISIBLE
                                            tv_loginErr.visibility = View.VISIBLE
                                        }
                                        // A null message leaves only the generic error label
                                        // shown.
                                        if(e.message != null){
                                            val message = e.message
                                            // The error text before the "(" tells which failure occurred
                                            val length = message!!.indexOf("(")
                                            try {
                                                // indexOf returns -1 when the message has no "(",
                                                // and substring(0, -1) then throws. The catch below
                                                // turns that into the generic toast. A message such
                                                // as "Password reset required for the user (Service:
                                                // ...)" yields exactly the compared text, trailing
                                                // space included.
                                                val data = message.substring(0, length)
                                                if (data == "Password reset required for the user ") {
                                                    runOnUiThread {
                                                        Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show()
                                                        // The positive button starts forgotPassword. The
                                                        // error label is hidden so that the dialog alone
                                                        // explains the state.
                                                        AlertDialog.Builder(mContext, R.style.DialogTheme).setMessage(getString(R.string.password_reset_msg)).setPositiveButton(getString(R.string.okay)) { dialog, id ->
                                                            forgotPassword()
                                                        }.show()

                                                        tv_loginErr.visibility = View.GONE
                                                    }
                                                }
                                            }catch (e : Throwable){
                                                runOnUiThread {
                                                    Toast.makeText(mContext,  getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                         }
                                         else{
                                            runOnUiThread {
                                                tv_loginErr.visibility = View.VISIBLE
                                            }

                                         }
                                    }

                        })

    }

    // The instance ID is fetched asynchronously. A failed task is only logged, and a successful
    // one sends its token through Firebase.updateFirebaseFromAPI together with cd and apiPro.
    internal fun initFirebase(){
        var fbInstance = FirebaseInstanceId.getInstance()
        fbInstance.instanceId.addOnCompleteListener { task ->
            if(!task.isSuccessful){
                Log.e("W-T", "failed firebase instance:", task.exception)
                return@addOnCompleteListener
            }

            val idToken = task.result
            val FCM_id = idToken!!.token
            Log.e("W-Tft", FCM_id)
            Firebase.updateFirebaseFromAPI(cd, apiPro , FCM_id)
        }
    }

    // Reads the current tokens after a DONE sign-in and decodes the ID token as a JWT to get the
    // account claims.
    internal fun getMpDetails(){
        AWSMobileClient.getInstance()?.getTokens(object : com.amazonaws.mobile.client.Callback<Tokens?> {
            override fun onResult(result : Tokens?) {
                val awsToken = result?.idToken?.tokenString
                // Throws if the tokens or the ID token are null, since awsToken is forced with !!.
                val jwtToken = JWT(awsToken!!)

                val mp_id = jwtToken.getClaim(Constants.COGNITO_MP_ID).asString()
                val prof_id = jwtToken.getClaim(Constants.COGNITO_PROF_ID).asString()
                val aide_mobile_number = jwtToken.getClaim(Constants.PHONE_NUMBER).asString()
                val TierId = jwtToken.getClaim(Constants.COGNITO_TIER_ID).asString()
                AIDE.prefs?.awsToken = awsToken

                // A missing claim gives null from asString, which the template renders as "null".
                // The test therefore matches an absent claim, and also a claim whose text is
                // literally "null".
                if("$mp_id" == "null"){
                    Log.e("W-T", "$mp_id")
                    // setMpCreds runs asynchronously. This call still falls through to the check
                    // below, which fails while mp_id is null, so the error toast and prefs.clear
                    // run before setMpCreds calls signIn again.
                    setMpCreds()
                }

                // All three claims are required. The tier is optional.
                if("$prof_id" != "null" && "$mp_id" != "null" && "$aide_mobile_number" != "null") {
                    runOnUiThread {
                        loader.visibility = View.GONE
                        tv_login.visibility = View.VISIBLE
                        Toast.makeText(mContext,  getString(R.string.signed_in), Toast.LENGTH_SHORT).show()
                        ll_login.isEnabled = true
                    }

                    // These are non-null by the check above. The !! only converts the types.
                    AIDE.prefs?.mpId = mp_id!!
                    AIDE.prefs?.profId = prof_id!!
                    AIDE.prefs?.mobileNumber = aide_mobile_number!!

                    if("$TierId" != "null"){
                        AIDE.prefs?.tierId = TierId.toString()


                    }else{
                        // An absent tier is stored as an empty string rather than left at its old
                        // value.
                        AIDE.prefs?.tierId = ""
                    }
                    initFirebase()
                    val i = Intent(mContext, MainActivity::class.java)
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in
                    // the task when one is already there.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(i)

                }else{
                    runOnUiThread {
                        Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                        ll_login.isEnabled = true
                        loader.visibility = View.GONE
                        tv_login.visibility = View.VISIBLE
                        AIDE.prefs?.clear()
                    }
                }

            }

            // On a token failure the prefs are cleared and the button is re-enabled, so the user
            // can retry.
            override fun onError(e: java.lang.Exception?) {
                Log.e("W-T", "getToken err", e)
                runOnUiThread {
                    ll_login.isEnabled = true
                }
                AIDE.prefs?.clear()
            }
        })

    }

    // Asks Cognito to start a password reset for the same formatted username. On success it opens
    // ForgotPasswordActivity with that username under Constants.PHONE_NUMBER, and errors are only
    // logged.
    internal fun forgotPassword(){

        val username = MobileNumberFormatter.prepMobileNumber("+63" + et_phoneNumber.text.toString())
        AWSMobileClient.getInstance().forgotPassword(username, object : com.amazonaws.mobile.client.Callback<ForgotPasswordResult> {
            override fun onResult(result: ForgotPasswordResult?) {
                var mIntent = Intent(mContext, ForgotPasswordActivity::class.java)
                mIntent.putExtra(Constants.PHONE_NUMBER, username)
                startActivity(mIntent)
            }

            override fun onError(e: java.lang.Exception?) {
                Log.e("W-T", "forgot pass err", e)
            }

        })
    }

    // Looks up the mp id from the API on the io scheduler and observes the result on the main
    // thread. A non-null payload is saved as the COGNITO_MP_ID attribute, and signIn is repeated
    // so that the new ID token includes it. A null payload leads to no further action.
    internal fun setMpCreds(){
        val username = MobileNumberFormatter.prepMobileNumber("+63" + et_phoneNumber.text.toString())
        val param = MobileNumber(username)
        cd.add(
            apiPro.getMpId(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { payload ->

                        if(payload.payload != null) {
                            // Attribute updates apply to the signed-in user, so the signIn call in
                            // onResult is what makes getMpDetails see the new claim.
                            AWSMobileClient.getInstance()
                                .updateUserAttributes(
                                    mutableMapOf(
                                        Constants.COGNITO_MP_ID to payload.payload
                                    ),
                                    object : com.amazonaws.mobile.client.Callback<List<UserCodeDeliveryDetails>> {
                                        override fun onResult(results: List<UserCodeDeliveryDetails>?) {
                                            runOnUiThread {
                                                signIn()
                                            }
                                        }
                                        override fun onError(e: java.lang.Exception?) {
                                            Log.e("W-T", "update attr", e)
                                        }
                                    })
                        }


                    },
                    Consumer { throwable ->
                        Log.e("W-T", "setmpCred fail", throwable)
                        // A failed lookup clears the stored prefs and signs out, so no half-filled
                        // session remains.
                        AIDE.prefs?.clear()
                        AWSMobileClient.getInstance().signOut()
                    }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the pending getMpId request, and dispose makes cd dispose anything added
        // to it later immediately.
        cd.clear()
        cd.dispose()
    }

    // Has an empty body. onCreate calls it before setListeners.
    private fun initializeViews() {

    }
}
