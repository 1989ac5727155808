/*
 * Shows a URL's content in a WebView, with a toolbar titled from the launching intent. onCreate
 * reads the "mode" and "url" extras and sets the WebView up for JavaScript, wide-viewport fitting
 * and pinch zoom with no on-screen zoom buttons. It then starts the load and builds the toolbar.
 * The progress bar is hidden once a load finishes after a start callback.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renronia.app.aideprofessionals.R
import kotlinx.android.synthetic.main.activity_chat_soap_web_view.*

class ChatSoapWebViewActivity : AppCompatActivity() {
    private lateinit var title: String
    private var pdfUrl = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_soap_web_view)
        // Both extras are required: a missing "mode" or "url" makes the !! throw in onCreate.
        // title must be set here, before initViews reads it.
        title = intent?.extras?.getString("mode")!!
        pdfUrl = intent?.extras?.getString("url")!!
        wv_pdf.invalidate()
        wv_pdf.settings.javaScriptEnabled = true
        wv_pdf.isVerticalScrollBarEnabled = true
        wv_pdf.settings.useWideViewPort = true
        wv_pdf.settings.loadWithOverviewMode = true
        wv_pdf.settings.builtInZoomControls = true
        wv_pdf.settings.displayZoomControls = false
        showPdfFile(pdfUrl)
        initViews()
    }

    private fun initViews() {
        val toolbar: Toolbar = findViewById(R.id.app_bar)
        toolbar.title = title
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
    }
    private fun showPdfFile(pdfUrl:String) {
        wv_pdf.loadUrl(pdfUrl)
        // A new client replaces the old one on every call, so its start flag begins false for each
        // load attempt.
        wv_pdf.setWebViewClient(object : WebViewClient() {
            var checkOnPageStartedCalled = false

            override fun onPageStarted(view: WebView?, url: String?,
                                       favicon: Bitmap?) {
                Log.e("pta","2")
                checkOnPageStartedCalled = true
            }

            // Example: if onPageFinished arrives with no earlier onPageStarted, the flag is false.
            // The same URL is then loaded again under a new client, and pb_bar stays visible until
            // a later load reports both callbacks.
            override fun onPageFinished(view: WebView?, url: String?) {
                if (checkOnPageStartedCalled) {
                    pb_bar.visibility = View.GONE

                } else {
                    // Page finished without a start callback: load it again
                    showPdfFile(pdfUrl)
                }
            }

        })
    }

}
