/*
 * Lets the user enter or edit subjective findings and hands the text back to the calling screen as
 * an activity result. onCreate sets up the toolbar and the submit listener, then pre-fills the
 * text field from any "subjective" extra. On submit, non-blank text is returned under the same
 * "subjective" key with RESULT_OK and the screen closes. Blank text only shows a toast and keeps
 * the screen open.
 */
package com.renronia.app.aideprofessionals.features.soap.subjective_findings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.soap.SoapActivity

class SubjectiveFindingsActivity : AppCompatActivity() {

    private var subjective: String = ""
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subjective_findings)

        // Variable Initialization
        mContext = this
        initializeViews()
        setListeners()

        // Initializing fetched data
        if(intent != null){
            intent.extras?.let {
                // A caller that passes any extras must include the "subjective" key, because the
                // non-null assertion rejects a missing value.
                subjective = it.getString("subjective")!!
            }
        }

        // The field is filled only when text was passed in, so a new entry starts with the
        // layout's default content.
        if(subjective!=""){
            findViewById<EditText>(R.id.et_s).setText(subjective)
        }
    }

    private fun initializeViews(){
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.subjective_findings)
        this.setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view:View) {
                onBackPressed()
            }
        })
    }

    private fun setListeners(){
        findViewById<LinearLayout>(R.id.ll_submit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view:View) {
                // Trimming is used only for the blank check. The returned value keeps its original
                // spacing, so "   " is refused while " cough " is sent back as " cough ".
                if(findViewById<EditText>(R.id.et_s).text.toString().trim().isNotEmpty()){
                    // Naming SoapActivity here starts nothing, because setResult only delivers
                    // this Intent to whichever activity started this one for a result.
                    val intent = Intent(mContext, SoapActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("subjective",findViewById<EditText>(R.id.et_s).text.toString())
                    intent.putExtras(bundle)
                    // The result is set before finish so that the caller receives RESULT_OK
                    // together with the bundle.
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                }else {
                    Toast.makeText(mContext,"Please fill up subjective.",Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

}
