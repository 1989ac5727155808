/*
 * Lets a signed-in user change their password through AWSMobileClient, then signs them out and
 * returns to SignInActivity. The activity itself handles clicks on the submit row and on three
 * show/hide labels. A submit tap disables the row, hides old errors and runs inputsValid. Only
 * when that passes does updatePassword start the asynchronous change. Every path re-enables the
 * row, and the callbacks move their view work onto the UI thread.
 */
package com.renronia.app.aideprofessionals.features.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.agrawalsuneet.dotsloader.loaders.LazyLoader
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amplitude.api.Amplitude

class ChangePasswordActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set in onCreate and used inside the callbacks, where this refers to the anonymous Runnable
     * rather than the activity.
     */
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        mContext = this

        // Logged on every creation, before the views are set up, so it fires even if the user
        // never submits.
        Amplitude.getInstance().logEvent(getString(R.string.reset_pw))

        initializeViews()
        setListeners()
    }

    private fun initializeViews(){
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.change_password)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.tv_show1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_show2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_show3).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.ll_submit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.ll_submit -> {
                // Disabled before validation so repeat taps cannot start a second request; it is
                // enabled again when validation fails or when either callback returns.
                findViewById<LinearLayout>(R.id.ll_submit).isEnabled = false
                findViewById<TextView>(R.id.tv_confirmPwErr).visibility = View.GONE
                findViewById<TextView>(R.id.tv_newPwErr).visibility = View.GONE
                findViewById<TextView>(R.id.tv_oldPwErr).visibility = View.GONE
                findViewById<TextView>(R.id.tv_changePwErr).visibility = View.GONE

                if(inputsValid()){
                    updatePassword(findViewById<EditText>(R.id.et_oldPw).text.toString(), findViewById<EditText>(R.id.et_newPw).text.toString())
                }else{
                    findViewById<LinearLayout>(R.id.ll_submit).isEnabled = true
                }
            }

            // Any one of the three labels toggles all three fields together, and the current state
            // is read from the old-password field alone.
            R.id.tv_show1, R.id.tv_show2, R.id.tv_show3 -> {
                // If this equals SignInActivity.INPUT_TYPE_PASS, all three fields become plain
                // text and the labels read hide; otherwise all three are set to masked password
                // input and the labels read show.
                if(findViewById<EditText>(R.id.et_oldPw).inputType == SignInActivity.INPUT_TYPE_PASS){
                    findViewById<EditText>(R.id.et_oldPw).inputType = InputType.TYPE_CLASS_TEXT
                    findViewById<EditText>(R.id.et_newPw).inputType = InputType.TYPE_CLASS_TEXT
                    findViewById<EditText>(R.id.et_confirmNewPw).inputType = InputType.TYPE_CLASS_TEXT

                    findViewById<TextView>(R.id.tv_show1).text = getString(R.string.hide)
                    findViewById<TextView>(R.id.tv_show2).text = getString(R.string.hide)
                    findViewById<TextView>(R.id.tv_show3).text = getString(R.string.hide)
                }else{
                    findViewById<EditText>(R.id.et_oldPw).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<EditText>(R.id.et_newPw).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<EditText>(R.id.et_confirmNewPw).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

                    findViewById<TextView>(R.id.tv_show1).text = getString(R.string.show)
                    findViewById<TextView>(R.id.tv_show2).text = getString(R.string.show)
                    findViewById<TextView>(R.id.tv_show3).text = getString(R.string.show)
                }
            }
            else -> {}
        }
    }

    /**
     * Checks old, new, then confirm, and stops at the first failure, so later fields keep the
     * hidden state set in onClick.
     */
    private fun inputsValid(): Boolean{
        if(!isPasswordValid(findViewById<EditText>(R.id.et_oldPw), findViewById(R.id.tv_oldPwErr))) return false
        if(!isPasswordValid(findViewById<EditText>(R.id.et_newPw), findViewById(R.id.tv_newPwErr))) return false
        if(!isPasswordValid(findViewById<EditText>(R.id.et_confirmNewPw), findViewById(R.id.tv_confirmPwErr))) return false
        // Reached only when all three fields have at least 8 characters; for example, new abcdefgh
        // with confirm abcdefgx fails here and shows the mismatch text.
        if(findViewById<EditText>(R.id.et_newPw).text.toString() != findViewById<EditText>(R.id.et_confirmNewPw).text.toString()){
            findViewById<TextView>(R.id.tv_confirmPwErr).text = getString(R.string.passwords_do_not_match)
            findViewById<TextView>(R.id.tv_confirmPwErr).visibility = View.VISIBLE
            return false
        }else{
            findViewById<TextView>(R.id.tv_confirmPwErr).visibility = View.GONE
        }
        return true
    }

    /**
     * An empty field shows the error view with its current text unchanged, 1 to 7 characters sets
     * the length message, and 8 or more passes and hides the error.
     */
    private fun isPasswordValid(et: EditText, tv_err: TextView): Boolean{
        if(et.text.isEmpty()){
            tv_err.visibility = View.VISIBLE
            return false
        }else if(et.text.length < 8){
            tv_err.text = getString(R.string.password_must_be_more_than_8)
            tv_err.visibility = View.VISIBLE
            return false
        }else{
            tv_err.visibility = View.GONE
            return true
        }
    }

    /**
     * Swaps the submit label for the loader until one of the callbacks swaps them back.
     */
    fun updatePassword(oldPassword: String, newPassword: String){
        findViewById<LazyLoader>(R.id.loader).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_submit).visibility = View.GONE

        // The change runs asynchronously, and each callback posts its view updates through
        // runOnUiThread so they run on the main thread.
        AWSMobileClient.getInstance().changePassword(oldPassword, newPassword, object: Callback<Void> {
            override fun onResult(result: Void?) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        findViewById<LazyLoader>(R.id.loader).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_submit).isEnabled = true
                        Toast.makeText(mContext, getString(R.string.password_updated), Toast.LENGTH_SHORT).show()
                        //reset token and log out
                        AWSMobileClient.getInstance().signOut()
                        AIDE.prefs?.clear()
                        // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing
                        // back in SignInActivity cannot return here.
                        startActivity(Intent(mContext, SignInActivity::class.java).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                        finish()
                    }
                })
            }

            override fun onError(e: Exception?) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        findViewById<LazyLoader>(R.id.loader).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_submit).isEnabled = true
                    }
                })

                if (e != null) {
                    // index is -1 when the message is null or has no period, so the check below
                    // passes only when the first period is at position 1 or later.
                    val index = e.message?.indexOf(".") ?: -1
                    if ((index!! + 1) > 1){
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                // Shows the message up to and including its first period; for
                                // Wrong password. Try again the index is 14, and the text shown is
                                // Wrong password.
                                findViewById<TextView>(R.id.tv_changePwErr).text = e.message?.substring(0, (index + 1))
                                findViewById<TextView>(R.id.tv_changePwErr).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.ll_submit).isEnabled = true
                            }
                        })
                    }
                }
            }
        })
    }
}
