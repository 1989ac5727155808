/*
 * Lets the user enter objective findings text and hands it back to the calling screen as an
 * activity result. onCreate sets up the toolbar and submit listener, then fills the text field
 * from an incoming "objective" extra when that extra is non-empty. Submit returns the text under
 * the same "objective" key with RESULT_OK and finishes, so a caller can pass a value in and read
 * the edited value back. Blank input shows a toast and keeps the screen open.
 */
package com.renronia.app.aideprofessionals.features.soap.objective_findings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.soap.SoapActivity
import kotlinx.android.synthetic.main.activity_objective_findings.*

class ObjectiveFindingsActivity : AppCompatActivity() {
    // Holds the activity itself; it is used as the Context for the result Intent and the Toast.
    private lateinit var mContext: Context
    private var objective: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_objective_findings)

        mContext = this

        initializeViews()
        setListeners()

        if (intent != null) {
            // The key read here is the same one written on submit.
            intent.extras?.let { objective = it.getString("objective")!! }
        }

        // Only a non-empty value replaces the field's layout default.
        if (objective != "") {
            et_o.setText(objective)
        }
    }

    private fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.objective_findings)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // Back navigation finishes without calling setResult, so the caller receives
        // RESULT_CANCELED and no text.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun setListeners() {
        ll_submit.setOnClickListener {
            // The trim is used only for this check, and the untrimmed text is returned; for
            // example, "  BP 120/80 " passes and is sent with its spaces.
            if (et_o.text.toString().trim().isNotEmpty()) {
                val intent = Intent(mContext, SoapActivity::class.java).apply {
                    val b = Bundle()
                    b.putString("objective", et_o.text.toString())
                    putExtras(b)
                }
                setResult(RESULT_OK, intent)
                finish()
            } else {
                Toast.makeText(mContext, "Please fill up objective.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
