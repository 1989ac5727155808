/*
 * Shows a static screen whose heading depends on how it was launched, with a toolbar back arrow
 * tinted white that leaves through the normal back-press path.
 */
package com.renronia.app.aideprofessionals.ui.learn_more

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renronia.app.aideprofessionals.R

class LearnMoreActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_more)

        // Only an extra "from" equal to "request" gives the learn-more heading. A missing extras
        // bundle or key makes the nullable equals false, so the payment-breakdown heading is used.
        if (intent.extras?.getString("from").equals("request")) title = getString(R.string.learn_more)
        else title = getString(R.string.payment_breakdown)

        toolbar = findViewById(R.id.app_bar)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        // Blanking the toolbar's own title leaves the heading shown only in the custom TextView.
        toolbar.title = ""
        tvTitle.text = title
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The navigation icon exists only because home-as-up is enabled just above; SRC_IN
        // recolours its opaque pixels white.
        toolbar.navigationIcon!!.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
    }
}
