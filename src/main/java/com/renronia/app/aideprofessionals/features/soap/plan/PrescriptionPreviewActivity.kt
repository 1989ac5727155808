/*
 * Shows a read-only text preview of a medicine prescription built from the Intent extras that
 * started this screen. onCreate sets up the toolbar so that its up arrow goes back. It then copies
 * each extra into a field and picks one of two string resources, depending on whether notes were
 * supplied. The formatted text goes into a single TextView, and the fields are only read within
 * onCreate.
 */
package com.renronia.app.aideprofessionals.features.soap.plan

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renronia.app.aideprofessionals.R

class PrescriptionPreviewActivity : AppCompatActivity() {
    private var medicineName: String = ""
    private lateinit var mContext: Context
    private lateinit var toolbar: Toolbar
    private  var amtBuy: String = ""
    private var amount: String = ""
    private var form: String = ""

    private var instructions: String = ""
    private var duration: String = ""
    private var frequency: String = ""
    private var notes: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prescription_preview)
        toolbar = findViewById(R.id.app_bar)
        toolbar.title = "Preview"
        this.setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // The toolbar's up arrow behaves like the system back button, closing this preview.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view:View) {
                onBackPressed()
            }
        })

        mContext = this
        // If there are no extras at all, every field keeps its empty default, so an empty notes
        // value selects the no-notes template.
        if(intent.extras != null){
            // Every key except notes falls back to "Not found" when it is absent, so a missing
            // value appears in the preview as that text rather than as a blank.
            medicineName = intent.extras!!.getString("medicine_name","Not found")
            amtBuy = intent.extras!!.getString("amount_buy","Not found")
            instructions = intent.extras!!.getString("instructions","Not found")
            amount = intent.extras!!.getString("amount","Not found")
            form = intent.extras!!.getString("form","Not found")
            frequency = intent.extras!!.getString("frequency","Not found")
            duration = intent.extras!!.getString("duration","Not found")
            // Notes defaults to empty instead, so a missing notes extra selects the no-notes
            // template below rather than printing "Not found".
            notes = intent.extras!!.getString("notes","")
        }

        // The two templates differ only by the trailing notes argument. Arguments are positional,
        // so their order must match each resource's placeholders. For example, notes "" uses
        // medicine_presc_preview_no_notes with seven values, while notes "Take after meals" uses
        // medicine_presc_preview with eight.
        val preview = if(notes.isEmpty()){
            resources.getString(
                R.string.medicine_presc_preview_no_notes,
                medicineName,
                amtBuy,
                instructions,
                amount,
                form,
                frequency,
                duration

            )
        }else{
            resources.getString(
                R.string.medicine_presc_preview,
                medicineName,
                amtBuy,
                instructions,
                amount,
                form,
                frequency,
                duration,
                notes

            )
        }


        findViewById<TextView>(R.id.tv_prescriptionView).apply {
            text = preview
        }

    }
}
