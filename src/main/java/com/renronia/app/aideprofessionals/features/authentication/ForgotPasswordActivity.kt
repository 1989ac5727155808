/*
 * Runs a two-stage password reset through AWSMobileClient. Started without a phone-number extra,
 * the screen asks for a mobile number and requests a reset code. After that, or when a number was
 * passed in, it shows the code and new-password fields and confirms the reset. Taps on submit go
 * through onClick, which validates the input and calls forgotPassword or confirmForgotPassword.
 * Each request shows the loader and hides the submit label, and its callback restores them inside
 * runOnUiThread. ll_submit is disabled on each submit and re-enabled when input is invalid or in
 * every callback.
 */
package com.renronia.app.aideprofessionals.features.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.helper.auth.MobileNumberFormatter
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.ForgotPasswordResult
import com.amplitude.api.Amplitude
import kotlinx.android.synthetic.main.activity_set_new_password.*

class ForgotPasswordActivity : AppCompatActivity(), View.OnClickListener {


    // An empty value means stage one, where a mobile number is still needed. forgotPassword never
    // writes this field, so after a code request onClick would still treat the screen as stage
    // one.
    private var mobileNumber: String = ""
    // Kept so the anonymous callbacks can build the Toast and Intent, since inside them `this` is
    // the callback object.
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_new_password)
        Amplitude.getInstance().logEvent(getString(R.string.forgot_password))
        mContext = this


        // The extra is copied only when present, so a missing extra leaves the empty default and
        // selects stage one.
        if (intent != null) {
            if (intent.getStringExtra(Constants.PHONE_NUMBER) != null) {
                mobileNumber = intent.getStringExtra(Constants.PHONE_NUMBER)!!
            }
        }

        initializeViews()
        setListeners()
    }

    private fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        // The title depends on the stage: no number shows the forgot-password title, a number
        // shows set-new-password.
        toolbar.setTitle(
            if (mobileNumber.isEmpty()) R.string.forgot_password else R.string.set_new_password
        )

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Exactly one group is visible: the mobile-number card in stage one, or the code and
        // password fields in stage two.
        if (mobileNumber.isEmpty()) {
            cv_mobileNumber.visibility = View.VISIBLE
            ll_forgotPwViews.visibility = View.GONE
            tv_submit.text = getString(R.string.submit)
        } else {
            ll_forgotPwViews.visibility = View.VISIBLE
            cv_mobileNumber.visibility = View.GONE
        }
    }

    private fun setListeners() {
        tv_show2.setOnClickListener(this)
        tv_show3.setOnClickListener(this)
        ll_submit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Either show/hide label toggles both password fields and both labels together, so
            // they always stay in step.
            R.id.tv_show2, R.id.tv_show3 -> {
                // 1 = plain visible text, 129 = text password
                if (et_newPw.inputType == SignInActivity.INPUT_TYPE_PASS) {
                    // Any input type other than SignInActivity.INPUT_TYPE_PASS falls to the else
                    // branch, which masks both fields again.
                    et_newPw.inputType = 1
                    et_confirmNewPw.inputType = 1
                    tv_show2.text = getString(R.string.hide)
                    tv_show3.text = getString(R.string.hide)
                } else {
                    et_newPw.inputType = 129
                    et_confirmNewPw.inputType = 129
                    tv_show2.text = getString(R.string.show)
                    tv_show3.text = getString(R.string.show)
                }
            }
            R.id.ll_submit -> {
                if (mobileNumber.isEmpty()) {
                    // The button is disabled before checking, so a quick second tap cannot start a
                    // second request. It is re-enabled at once if the number is empty.
                    ll_submit.isEnabled = false
                    if (et_mobileNumber.text.isEmpty()) {
                        tv_mobileNumberErr.visibility = View.VISIBLE
                        ll_submit.isEnabled = true
                    } else {
                        tv_mobileNumberErr.visibility = View.GONE
                        forgotPassword()
                    }
                } else {
                    // These error labels are cleared before revalidating, so only errors from this
                    // attempt are shown. tv_changePwErr is hidden here but never shown by the
                    // validation below.
                    ll_submit.isEnabled = false
                    tv_confirmPwErr.visibility = View.GONE
                    tv_newPwErr.visibility = View.GONE
                    tv_changePwErr.visibility = View.GONE
                    if (inputsValid()) {
                        confirmForgotPassword()
                    } else {
                        ll_submit.isEnabled = true
                    }
                }
            }
        }
    }

    // Checks the code, then the new password, then the confirmation, then that the two match. It
    // stops at the first failure. For example, with code "123456", new "abcdefgh" and confirm
    // "abcdefg", the confirm length check fails, so the match check never runs.
    fun inputsValid(): Boolean {
        if (isCodeValid(et_code, tv_codeErr)) {
            if (isPasswordValid(et_newPw, tv_newPwErr)) {
                if (isPasswordValid(
                        et_confirmNewPw,
                        tv_confirmPwErr
                    )
                ) {
                    if (et_newPw.text.toString() == et_confirmNewPw.text.toString()) {
                        tv_confirmPwErr.visibility = View.GONE
                        return true
                    } else {
                        tv_confirmPwErr.text = getString(R.string.passwords_do_not_match)
                        tv_confirmPwErr.visibility = View.VISIBLE
                    }
                }
            }
        }
        return false
    }

    private fun isCodeValid(
        et: EditText,
        tv_err: TextView
    ): Boolean {
        // The code is only checked for being non-empty; its format and length are not checked.
        return if (et.text.isEmpty()) {
            tv_err.visibility = View.VISIBLE
            false
        } else {
            tv_err.visibility = View.GONE
            true
        }
    }


    private fun isPasswordValid(
        et: EditText,
        tv_err: TextView
    ): Boolean {
        // An empty field shows tv_err with whatever text it already holds. A short one gets the
        // length message. Seven characters fail and exactly eight pass.
        if (et.text.isEmpty()) {
            tv_err.visibility = View.VISIBLE
        } else {
            if (et.text.length >= 8) {
                tv_err.visibility = View.GONE
                return true
            } else {
                tv_err.text = getString(R.string.password_must_be_more_than_8)
                tv_err.visibility = View.VISIBLE
            }
        }
        return false
    }

    // Sends only the new password and the code; no phone number is passed in this call.
    fun confirmForgotPassword() {
        loader.visibility = View.VISIBLE
        tv_submit.visibility = View.GONE
        val callback = object : Callback<ForgotPasswordResult> {
            override fun onResult(result: ForgotPasswordResult?) {
                runOnUiThread(Runnable {
                    ll_submit.isEnabled = true
                    Toast.makeText(mContext, getString(R.string.password_changed), Toast.LENGTH_SHORT).show()
                    loader.visibility = View.GONE
                    tv_submit.visibility = View.VISIBLE
                })
                // Sign-in is started from the callback, outside runOnUiThread, and this activity
                // is not finished here.
                startActivity(Intent(mContext, SignInActivity::class.java))
            }

            override fun onError(e: Exception?) {
                Log.e("W-T", "confirm forgot pass", e)
                runOnUiThread(Runnable {
                    ll_submit.isEnabled = true
                    loader.visibility = View.GONE
                    tv_submit.visibility = View.VISIBLE
                    // Every failure, whatever the exception, shows the same invalid-code message.
                    Toast.makeText(mContext, "Invalid code, please try again.", Toast.LENGTH_SHORT)
                        .show()
                })
            }
        }

        AWSMobileClient.getInstance().confirmForgotPassword(
            et_newPw.text.toString(),
            et_code.text.toString(),
            callback
        )
    }


    private fun forgotPassword() {
         // This local value shadows the field, so the formatted number is sent but the field stays
         // empty.
         val mobileNumber = MobileNumberFormatter.prepMobileNumber(et_mobileNumber.text.toString())
        loader.visibility = View.VISIBLE
        tv_submit.visibility = View.GONE
        val callback = object: Callback<ForgotPasswordResult> {
            override fun onResult(result: ForgotPasswordResult?) {
                runOnUiThread(Runnable {
                    ll_submit.isEnabled = true
                    cv_mobileNumber.visibility = View.GONE
                    ll_forgotPwViews.visibility = View.VISIBLE
                    loader.visibility = View.GONE
                    tv_submit.text = getString(R.string.set_new_password)
                    tv_submit.visibility = View.VISIBLE
                    // On success, the submit listener is replaced so later taps go straight to the
                    // stage-two validation and confirmation, bypassing onClick's stage check. This
                    // block repeats onClick's stage-two branch, so changes to one should be copied
                    // to the other.
                    ll_submit.setOnClickListener{
                        ll_submit.isEnabled = false
                        tv_confirmPwErr.visibility = View.GONE
                        tv_newPwErr.visibility = View.GONE
                        tv_changePwErr.visibility = View.GONE
                        if (inputsValid()) {
                            confirmForgotPassword()
                        } else {
                            ll_submit.isEnabled = true
                        }
                    }
                })
            }

            // On failure the screen stays on stage one so the number can be corrected and
            // resubmitted. Unlike confirmation errors, nothing is logged.
            override fun onError(e: Exception?) {
                runOnUiThread(Runnable {
                    ll_submit.isEnabled = true
                    loader.visibility = View.GONE
                    tv_submit.visibility = View.VISIBLE
                    Toast.makeText(mContext, "Invalid mobile number, please try again.", Toast.LENGTH_SHORT).show()
                })
            }
        }
        // The result arrives through the callback, whose UI updates are wrapped in runOnUiThread.
        AWSMobileClient.getInstance().forgotPassword(mobileNumber, callback)
    }
}
