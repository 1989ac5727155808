/*
 * Opens a pre-filled email draft for reporting a problem, either from the login screen or from
 * inside the app. The "mode" extra picks the case: "insideApp" also loads the MedicalProfessional
 * and retitles the toolbar. The submit click checks mode again to choose the subject and body
 * template.
 */
package com.renronia.app.aideprofessionals.ui.help_center.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional

class SupportActivity : AppCompatActivity() {

    private lateinit var mp: MedicalProfessional
    /**
     * Set from the required "mode" extra; the !! throws if the extra is missing.
     */
    private var mode:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        val toolbar = findViewById<Toolbar>(R.id.app_bar).apply {
            // Default title for the login case, replaced with "Support" when mode is "insideApp".
            title="Can't Login"
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
            setNavigationOnClickListener {
                this@SupportActivity.onBackPressed()
            }
        }

        intent?.let {
            mode=it.getStringExtra("mode")!!
            if (mode == "insideApp"){
                toolbar.title="Support"
                mp=it.getParcelableExtra("mp")
                    as MedicalProfessional
            }

        }
        findViewById<Button>(R.id.btn_submitReport).apply {
            setOnClickListener {

                val emailIntent=Intent(Intent.ACTION_SENDTO).apply {
                    data=Uri.parse("mailto:") // only email apps should handle this

                    putExtra(Intent.EXTRA_EMAIL,arrayOf(getString(R.string.email_req_to_update_recipient)))
                    var body=""
                    // Any mode other than "outsideApp" reads mp, which only the "insideApp" branch
                    // sets, so callers must pass one of those two values.
                    if (this@SupportActivity.mode=="outsideApp") {
                        putExtra(Intent.EXTRA_SUBJECT,getString(R.string.email_login_problem_subject))
                        // The login case has no profile, so name and number are left blank for the
                        // user to fill in.
                        body="Name: \n Contact Number: \n Report:"
                    }else{
                        putExtra(Intent.EXTRA_SUBJECT,getString(R.string.email_problem_subject))
                        body="Name: ${mp.first_name} ${mp.last_name}\n" +
                                " Contact Number: ${mp.mobile_number} \n" +
                                " Concern Inquiry: (Type below)"
                    }
                    putExtra(Intent.EXTRA_TEXT,body)

                }
                // With no mailto handler, the click does nothing.
                if (emailIntent.resolveActivity(packageManager)!=null){
                    startActivity(emailIntent)
                }

            }
        }
    }
}
