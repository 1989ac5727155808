/*
 * Collects a new professional's personal details on a form, checks that five required text fields
 * are not empty, and sends them as one sign-up request off the main thread. onCreate loads the
 * gender and civil status arrays and then sets up the toolbar, the required-field list and the
 * listeners. The sign-up button disables itself and shows a loader before validation, and each
 * exit path (failed validation, success, error) turns it back on. The profession is picked in a
 * separate screen started for a result: its name fills the field and its id goes into the field's
 * tag, which signUp sends. The request subscription lives in a composite disposable that is
 * cleared when the activity is destroyed.
 */
package com.renronia.app.aideprofessionals.features.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.agrawalsuneet.dotsloader.loaders.LazyLoader
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.payloads.StringPayload
import com.renronia.app.aideprofessionals.data.request_bodies.sign_up.SignUpRequestBody
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.ui.on_boarding.OnBoardingActivity
import com.renronia.app.aideprofessionals.ui.professions.ProfessionsActivity
import com.aigestudio.wheelpicker.WheelPicker
import com.amplitude.api.Amplitude

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Represents the activity for signing up to AIDE!
 *
 */
class SignUpActivity : AppCompatActivity() {

    /**
     * Set to the activity itself in onCreate; the focus listeners use it to resolve colors, and
     * the profession click listener uses it to build its intent.
     */
    private lateinit var mContext: Context

    /**
     * Taken from AideRxService.proApi in onCreate; the non-null assertion there throws if that
     * property is still null when the screen opens.
     */
    private lateinit var aideProApi: AideProApi
    /**
     * Holds the sign-up subscription so onDestroy can dispose it and stop its callbacks from
     * touching views after destruction.
     */
    private val cd: CompositeDisposable = CompositeDisposable()

    /**
     * Filled by setRequiredFields with the first name, last name, mobile number, email and
     * profession fields.
     */
    private lateinit var requiredFields: List<EditText>
    /**
     * signUp indexes this array with the gender wheel's selected position, so wheel position n is
     * sent as genders[n].
     */
    private lateinit var genders: Array<String>
    /**
     * Indexed the same way by the civil status wheel's selected position in signUp.
     */
    private lateinit var civil_statuses: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the helper calls below, because each of them looks views
        // up with findViewById.
        setContentView(R.layout.activity_sign_up)
        // Logs an analytics event named by the sign_up string each time onCreate runs.
        Amplitude.getInstance().logEvent(getString(R.string.sign_up))

        mContext = this
        aideProApi = AideRxService.proApi!!

        genders = resources.getStringArray(R.array.gender)
        civil_statuses = resources.getStringArray(R.array.civil_status)

        initializeViews()
        setRequiredFields()
        setListeners()
    }

    /**
     * Installs the toolbar as the action bar with an up arrow; tapping it calls onBackPressed, so
     * the arrow acts like the back button.
     */
    private fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.sign_up)
        setSupportActionBar(toolbar)
        // Guards the action bar calls, although setSupportActionBar has just been given a toolbar.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
        }
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }

    private fun setRequiredFields() {
        val et_firstName = findViewById<EditText>(R.id.et_firstName)
        val et_lastName = findViewById<EditText>(R.id.et_lastName)
        val et_mobileNumber = findViewById<EditText>(R.id.et_mobileNumber)
        val et_email = findViewById<EditText>(R.id.et_email)
        val et_profession = findViewById<EditText>(R.id.et_profession)
        // These five fields match the fields that areRequiredFieldsFilled checks.
        requiredFields = arrayListOf<EditText>(et_firstName, et_lastName, et_mobileNumber, et_email, et_profession)
    }


    /**
     * Sets the listeners of the views needed to sign up to AIDE!
     */
    private fun setListeners() {
        // et and cv are reused for each field and card pair; required fields get
        // changeColorListener and optional ones get changeColorListenerNotRequired.
        var et = findViewById<EditText>(R.id.et_firstName)
        var cv = findViewById<CardView>(R.id.cv_firstName)
        changeColorListener(et, cv)

        et = findViewById(R.id.et_middleName)
        cv = findViewById(R.id.cv_middleName)
        changeColorListenerNotRequired(et, cv)

        et = findViewById(R.id.et_lastName)
        cv = findViewById(R.id.cv_lastName)
        changeColorListener(et, cv)

        et = findViewById(R.id.et_suffix)
        cv = findViewById(R.id.cv_suffix)
        changeColorListenerNotRequired(et, cv)

        et = findViewById(R.id.et_mobileNumber)
        cv = findViewById(R.id.cv_mobileNumber)
        changeColorListener(et, cv)

        et = findViewById(R.id.et_email)
        cv = findViewById(R.id.cv_email)
        changeColorListener(et, cv)

        et = findViewById(R.id.et_profession)
        cv = findViewById(R.id.cv_profession)
        changeColorListener(et, cv)

        // Opens the profession list for a result tagged CHOOSE_PROFESSION; onActivityResult writes
        // the chosen name and id back into this field.
        findViewById<EditText>(R.id.et_profession).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(mContext, ProfessionsActivity::class.java)
                startActivityForResult(intent, Constants.CHOOSE_PROFESSION)
            }
        })

        findViewById<LinearLayout>(R.id.ll_signUp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Disabling the button and swapping its label for the loader before validation
                // keeps repeated taps from starting a second request; every path below must undo
                // it.
                findViewById<LinearLayout>(R.id.ll_signUp).isEnabled = false
                findViewById<LazyLoader>(R.id.loader).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_signUp).visibility = View.GONE
                // On success the button stays disabled until signUp's subscriber runs; on failure
                // it is restored at once.
                if (areRequiredFieldsFilled()) {
                    Log.e("W-T", "dapat dito")
                    signUp()
                } else {
                    Log.e("W-T", "tae")
                    findViewById<LazyLoader>(R.id.loader).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_signUp).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_signUp).isEnabled = true
                }
            }
        })
    }

    /**
     * Trims the text first, so "   " counts as empty while "  Ana " counts as filled.
     */
    private fun hasContent(et: EditText): Boolean {
        val thisText: String = et.text.toString()
        return thisText.trim().isEmpty() == false
    }

    /**
     * When a required field loses focus, its card turns white if it has non-blank text and
     * card_unedited_text if it does not; gaining focus changes nothing.
     */
    private fun changeColorListener(et: EditText, cv: CardView) {
        et.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus == false) {
                    if (hasContent(et)) {
                        cv.setCardBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white))
                    } else {
                        cv.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.card_unedited_text))
                    }
                }
            }
        }
    }

    /**
     * Optional fields always turn their card white when they lose focus, whether or not they hold
     * text.
     */
    private fun changeColorListenerNotRequired(et: EditText, cv: CardView) {
        et.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus == false) {
                    cv.setCardBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white))
                }
            }
        }
    }


    /**
     * Checks if all required fields are filled up
     */
    private fun areRequiredFieldsFilled(): Boolean {
        // Starts true, so each and() simply yields the next field's result.
        var allRequiredFieldsFilled: Boolean = true
        // Fields are checked in order and the method returns at the first empty one, so only that
        // field's error label is shown; with last name and email both empty, only tv_lastNameErr
        // appears.
        allRequiredFieldsFilled = allRequiredFieldsFilled.and(isFieldValid(findViewById<EditText>(R.id.et_firstName), findViewById<TextView>(R.id.tv_firstNameErr)))
        if (allRequiredFieldsFilled == false) {
            return allRequiredFieldsFilled
        }
        allRequiredFieldsFilled = allRequiredFieldsFilled.and(isFieldValid(findViewById<EditText>(R.id.et_lastName), findViewById<TextView>(R.id.tv_lastNameErr)))
        if (allRequiredFieldsFilled == false) {
            return allRequiredFieldsFilled
        }
        allRequiredFieldsFilled = allRequiredFieldsFilled.and(isFieldValid(findViewById<EditText>(R.id.et_mobileNumber), findViewById<TextView>(R.id.tv_mobileNumberErr)))
        if (allRequiredFieldsFilled == false) {
            return allRequiredFieldsFilled
        }
        allRequiredFieldsFilled = allRequiredFieldsFilled.and(isFieldValid(findViewById<EditText>(R.id.et_email), findViewById<TextView>(R.id.tv_emailErr)))
        if (allRequiredFieldsFilled == false) {
            return allRequiredFieldsFilled
        }
        // The last check needs no early return because its result is returned directly.
        allRequiredFieldsFilled = allRequiredFieldsFilled.and(isFieldValid(findViewById<EditText>(R.id.et_profession), findViewById<TextView>(R.id.tv_professionErr)))

        return allRequiredFieldsFilled
    }

    /**
     * Checks whether or not a specific field is valid. A valid field is not empty.
     */
    private fun isFieldValid(et: EditText, tv_err: TextView): Boolean {
        // Unlike hasContent, this checks the raw length, so whitespace-only text such as " "
        // (length 1) passes.
        var isValid: Boolean = true

        if (et.text.length == 0) {
            isValid = false
            tv_err.visibility = View.VISIBLE
        }

        return isValid
    }

    /**
     * True only when et is one of the five required fields and its untrimmed text is not empty.
     */
    private fun isRequiredFieldsFilled(et: EditText, tvErr: TextView): Boolean {
        return requiredFields.contains(et) && et.text.toString().length != 0
    }


    /**
     * On RESULT_OK for CHOOSE_PROFESSION, the display name goes into the text and the id into the
     * tag, and the card is set white, as for a filled field. A cancelled pick leaves the field and
     * tag unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Constants.CHOOSE_PROFESSION) {
            if (resultCode == Activity.RESULT_OK) {
                findViewById<EditText>(R.id.et_profession).setText(data?.getStringExtra(Constants.PROFESSION))
                findViewById<EditText>(R.id.et_profession).tag = data?.getStringExtra(Constants.PROFESSION_ID)
                findViewById<CardView>(R.id.cv_profession).setCardBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white))
            }
        }
    }


    /**
     * Reads every field when called and builds the request body. The birthday is year-month-day,
     * with the picker's zero-based month plus one, so January is sent as month 1 before
     * prependZero formats it.
     */
    fun signUp() {
        // DatePicker months are zero-based
        val birthday = "${findViewById<DatePicker>(R.id.dp_birthday).year}-${DateFormatter.prependZero(findViewById<DatePicker>(R.id.dp_birthday).month + 1)}-${DateFormatter.prependZero(findViewById<DatePicker>(R.id.dp_birthday).dayOfMonth)}"
        val firstName = findViewById<EditText>(R.id.et_firstName).text.toString()
        val middleName = findViewById<EditText>(R.id.et_middleName).text.toString()
        val lastName = findViewById<EditText>(R.id.et_lastName).text.toString()
        val suffix = findViewById<EditText>(R.id.et_suffix).text.toString()
        val mobileNumber = findViewById<EditText>(R.id.et_mobileNumber).text.toString()
        val emailAddress = findViewById<EditText>(R.id.et_email).text.toString()
        // The id stored in the tag by onActivityResult is sent, not the visible profession name.
        val profession = findViewById<EditText>(R.id.et_profession).tag.toString()
        // Maps the wheel's selected position into genders; the position must be within that
        // array's bounds.
        val gender = genders[findViewById<WheelPicker>(R.id.wp_gender).getSelectedItemPosition()]
        val civilStatus = civil_statuses[findViewById<WheelPicker>(R.id.wp_civilStatus).getSelectedItemPosition()]

        // Sent as the body's type field to mark where the registration came from.
        var registrationOrigin = "mobile"

        val body = SignUpRequestBody(
            first_name = firstName,
            middle_name = middleName,
            last_name = lastName,
            suffix = suffix,
            mobile_number = mobileNumber,
            email_address = emailAddress,
            profession_id = profession,
            gender = gender,
            civil_status = civilStatus,
            birthdate = birthday,
            type = registrationOrigin
        )

        // The request runs on a new thread and its results arrive on the main thread, so both
        // callbacks can update views directly.
        cd.add(aideProApi.signUpMp(body)
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<StringPayload> {
                // The payload is only logged; the button is restored, then OnBoardingActivity
                // starts with CLEAR_TOP, which removes only activities above an OnBoardingActivity
                // already in the task.
                override fun accept(payload: StringPayload) {
                    Log.e("W-T", "message: ${payload.payload}")
                    findViewById<LazyLoader>(R.id.loader).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_signUp).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_signUp).isEnabled = true

                    val i = Intent(this@SignUpActivity, OnBoardingActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(i)
                }
            }, object : Consumer<Throwable> {
                // On failure the error is only logged and the button restored; the form keeps its
                // entries so the user can tap sign up again.
                override fun accept(t: Throwable) {
                    Log.e("W-T", "signup fail", t)
                    findViewById<LazyLoader>(R.id.loader).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_signUp).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_signUp).isEnabled = true
                }
            }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes the pending request; dispose() then makes the container dispose
        // anything added later instead of keeping it.
        cd.clear()
        cd.dispose()
    }
}
