/*
 * Shows a help screen whose contact line, parsed from an HTML string resource, opens an email
 * draft to the support address when tapped. onCreate binds the views, copies the activity's title
 * into tvTitle, sets up the toolbar as a back-navigating action bar, and then fills and wires
 * tvContact.
 */
package com.renronia.app.aideprofessionals.ui.help_center.support

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import com.renronia.app.aideprofessionals.R

class Support2Activity : AppCompatActivity() {

    lateinit var tvContact:TextView
    lateinit var app_bar:Toolbar
    lateinit var tvTitle:TextView
    /**
     * Holds this activity so the click lambda can pass it to Toast.
     */
    lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support2)
        mContext=this
        tvContact=findViewById(R.id.tvContact)
        app_bar=findViewById(R.id.app_bar)
        tvTitle=findViewById(R.id.tvTitle)

        // The toolbar's own title is blanked so that only tvTitle shows the label.
        app_bar.title=""
        tvTitle.text=this.title

        app_bar.apply {
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
            setNavigationOnClickListener {
                this@Support2Activity.onBackPressed()
            }
            // Tints the navigation icon white; the !! throws if the toolbar has no icon at this
            // point.
            navigationIcon!!.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContact.text=HtmlCompat.fromHtml(resources.getString(R.string.contact_our_customer_support_at_info_renronia_com),HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            // Below API 24 the parsed text is turned into a plain String, so any links or styling
            // from the markup are dropped.
            tvContact.text=HtmlCompat.fromHtml(resources.getString(R.string.contact_our_customer_support_at_info_renronia_com),HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
        }
        tvContact.setOnClickListener {
            val emailIntent=Intent(Intent.ACTION_SENDTO).apply {
                data= Uri.parse("mailto:") // only email apps should handle this
                putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.email_support)))
                putExtra(Intent.EXTRA_SUBJECT,"NEED ASSISTANCE!")
            }
            // Starts the draft only when some app resolves mailto; otherwise a short toast is
            // shown.
            if (emailIntent.resolveActivity(packageManager) != null) {
                startActivity(emailIntent)
            } else {
                Toast.makeText(mContext, "fuck", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
