/*
 * Shows a payment info screen: a toolbar with a close icon that acts as back, and two advisory
 * text views filled from HTML string resources. onCreate sets the layout and mContext before
 * initViews runs, because initViews looks up views and reads the drawable through mContext.
 */
package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.renronia.app.aideprofessionals.R

class PaymentInfoActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_info)

        // Must be assigned before initViews, which uses it to load the close icon; a lateinit read
        // before this would throw.
        mContext = this

        initViews()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.app_bar)
        toolbar.title = "Payment Info"

        setSupportActionBar(toolbar)

        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setHomeButtonEnabled(true)
        this.supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(mContext, R.drawable.ic_close_black))

        // Tapping the close icon runs the same path as the system back button.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Both branches parse the same two strings; on API 24 and up, legacy mode separates block
        // elements with two newlines, while below it compact mode is passed, which asks for one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val tvAdvisoryTerms = findViewById<TextView>(R.id.tvAdvisoryTerms)
            tvAdvisoryTerms.text =
                HtmlCompat.fromHtml(resources.getString(R.string.advisory_go_to_terms), HtmlCompat.FROM_HTML_MODE_LEGACY)
            val tvAdvisoryInquiries = findViewById<TextView>(R.id.tvAdvisoryInquiries)
            tvAdvisoryInquiries.text =
                HtmlCompat.fromHtml(resources.getString(R.string.advisory_imquiries), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            val tvAdvisoryTerms = findViewById<TextView>(R.id.tvAdvisoryTerms)
            tvAdvisoryTerms.text =
                HtmlCompat.fromHtml(resources.getString(R.string.advisory_go_to_terms), HtmlCompat.FROM_HTML_MODE_COMPACT)
            val tvAdvisoryInquiries = findViewById<TextView>(R.id.tvAdvisoryInquiries)
            tvAdvisoryInquiries.text =
                HtmlCompat.fromHtml(resources.getString(R.string.advisory_imquiries), HtmlCompat.FROM_HTML_MODE_COMPACT)
        }
    }
}
