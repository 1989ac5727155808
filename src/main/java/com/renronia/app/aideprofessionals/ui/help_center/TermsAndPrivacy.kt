/*
 * Shows either the terms or the privacy PDF inside a WebView, with a toolbar title to match. The
 * "mode" extra chooses both the title and the file address. The file is loaded through the Google
 * Docs viewer in embedded mode. A WebViewClient hides the progress bar once a page that really
 * started has finished loading, and requests the viewer again otherwise.
 */
package com.renronia.app.aideprofessionals.ui.help_center

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renronia.app.aideprofessionals.R
import kotlinx.android.synthetic.main.activity_terms_and_privacy.*

class TermsAndPrivacy : AppCompatActivity() {

    private var title           = ""
    private var pdfUrl   = ""
    private lateinit var mode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_privacy)

        // "mode" is required, and the !! throws if the extra is missing.
        mode = intent?.extras?.getString("mode")!!

        wv_pdf.invalidate()
        wv_pdf.settings.javaScriptEnabled = true

        wv_pdf.isVerticalScrollBarEnabled = true

        // For example, mode "terms" gets the terms title and file, while "privacy" or any other
        // string gets the privacy ones.
        if (mode == "terms") {
            title = getString(R.string.terms_condition)
            pdfUrl = "https://files.example/MP+Terms+and+Conditions+-+October+1%2C+2020.pdf"
        } else {
            title = getString(R.string.privacy_policy)
            pdfUrl = "https://files.example/Privacy-Policy-As-of-March-29-2019-converted.pdf"
        }

        val mToolbar   = findViewById<Toolbar>(R.id.app_bar)
        val mTVTitle   = findViewById<TextView>(R.id.tvTitle)

        mToolbar.title = ""
        mTVTitle.text  = title
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        mToolbar.navigationIcon!!.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

        // This is called last, once the toolbar is set up, so the title shows while the viewer
        // loads.
        showPdfFile(pdfUrl)
    }

    private fun showPdfFile(fileUrl: String) {
        wv_pdf.loadUrl("http://docs.google.com/gview?embedded=true&url=" + fileUrl)
        // The client is attached after loadUrl but before any callbacks arrive. Each call creates
        // a new client whose flag starts out false.
        wv_pdf.webViewClient = object : WebViewClient() {

            var checkOnPageStartedCalled = false

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Log.e("pta", "2")
                checkOnPageStartedCalled = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // If onPageStarted ran first, finishing hides the bar. If it finishes without
                // having started, showPdfFile is called again, which reloads and installs a fresh
                // client.
                if (checkOnPageStartedCalled) {
                    pb_bar.visibility = View.GONE
                } else {
                    // The viewer sometimes finishes without starting; load it again
                    showPdfFile(fileUrl)
                }
            }
        }
    }
}
