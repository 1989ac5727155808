/*
 * Lets a signed-in medical professional tick the profile fields they want changed and sends that
 * request as an email draft. onCreate reads the MedicalProfessional from the launching intent,
 * wires each field checkbox through checkBoxListener, and hooks the submit button. The checkbox
 * listeners and the submit handler share the body buffer: ticking adds a line, unticking removes
 * it, and submit only builds an email while the buffer is non-empty.
 */
package com.renronia.app.aideprofessionals.ui.help_center.support

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional
import android.content.Intent

class ChangeProfileActivity : AppCompatActivity() {

    /**
     * Filled from the "mp" extra in onCreate and read only when submit builds the email text.
     */
    private lateinit var mp: MedicalProfessional
    /**
     * Holds one "-<checkbox label>\n" line per ticked box, in the order the boxes were ticked.
     */
    private var body: java.lang.StringBuilder = StringBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_profile)

        findViewById<Toolbar>(R.id.app_bar).apply {
            title = ""
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
            setNavigationOnClickListener {
                onBackPressed()
            }
            navigationIcon!!.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
        }

        intent?.let {
            // The cast to a non-null type throws if the "mp" extra is absent.
            mp = it.getParcelableExtra("mp") as MedicalProfessional
        }
        findViewById<CheckBox>(R.id.cb_name).apply {
            checkBoxListener(this)
        }
        findViewById<CheckBox>(R.id.cb_bday).apply {
            checkBoxListener(this)
        }
        findViewById<CheckBox>(R.id.cb_civilStatus).apply {
            checkBoxListener(this)
        }
        findViewById<CheckBox>(R.id.cb_email).apply {
            checkBoxListener(this)
        }
        findViewById<CheckBox>(R.id.cb_contactNo).apply {
            checkBoxListener(this)
        }
        findViewById<CheckBox>(R.id.cb_profession).apply {
            checkBoxListener(this)
        }
        findViewById<CheckBox>(R.id.cb_yrsOfexp).apply {
            checkBoxListener(this)
        }
        findViewById<CheckBox>(R.id.cb_educationalBg).apply {
            checkBoxListener(this)
        }
        findViewById<CheckBox>(R.id.cb_professionBg).apply {
            checkBoxListener(this)
        }
        findViewById<Button>(R.id.btn_submitEdit).apply {
            setOnClickListener {
                Log.e("body", body.toString())
                // An empty buffer means no box is ticked, so a toast asks for a choice instead of
                // opening a draft.
                if (body.toString()!="") {
                    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:") // only email apps should handle this

                        putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.email_req_to_update_recipient)))
                        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_req_to_edit_profile))
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        putExtra(Intent.EXTRA_TEXT, "Name: ${mp.first_name} ${mp.last_name}\n Contact Number: ${mp.mobile_number} \n " +
                                                    "Fields or Sections of update:\n\n"+body + "\n\n" +
                                                    "Notes: (kindly input your notes here or reason for request to edit)\n")
                    }

                    // When no app can handle mailto, the click does nothing.
                    if (emailIntent.resolveActivity(packageManager) != null) {
                        startActivity(emailIntent)
                    }
                }else{
                    Toast.makeText(this@ChangeProfileActivity, "Please choose at least one item", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Removes only the first occurrence of s; for sb "-Name\n-Email\n" and s "-Email\n" the index
     * is 6, so characters 6 to 12 are deleted.
     */
    fun delete(sb: StringBuilder, s: String){
        val index= sb.indexOf(s)
        if (index<0){
            return // no such string
        }
        sb.delete(index,index+s.length)
    }

    private fun checkBoxListener(cb:CheckBox){
        cb.setOnClickListener {
            if (cb.isChecked){
                // Appending keeps lines in click order, so ticking Email and then Name gives
                // "-Email\n-Name\n".
                body?.append("-${cb.text}\n")
            }else{
                // Unticking removes the line built from the same label text, so both branches must
                // format it identically or the line stays behind.
                delete(body, "-${cb.text}\n")
            }

        }


    }
}
