/*
 * Shows the professional's profile screen. onCreate sets up a back-enabled toolbar, then makes the
 * ID row open ProfileInfoActivity, then calls getMpDetails, which clears and disposes the Rx
 * container.
 */
package com.renronia.app.aideprofessionals.ui.mp_profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional
import io.reactivex.disposables.CompositeDisposable

class ProfileBlahIDActivity : AppCompatActivity() {

    private lateinit var mContext: Context
    private lateinit var aideProApi: AideProApi
    private val cd = CompositeDisposable()
    private var mp: MedicalProfessional? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_id)

        // mContext must be assigned before setListeners runs, because the click handler builds its
        // Intent from it.
        mContext = this
        // The non-null assertion throws if AideRxService.proApi has not been set before this
        // screen opens.
        aideProApi = AideRxService.proApi!!

        initializeViews()
        setListeners()
        getMpDetails()
    }

    private fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.profile)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    private fun setListeners() {
        findViewById<LinearLayout>(R.id.ll_mpId).setOnClickListener {
            // No extras are attached, so ProfileInfoActivity receives nothing from this screen.
            val intent = Intent(mContext, ProfileInfoActivity::class.java)
            startActivity(intent)
        }
    }

    private fun getMpDetails() {
        cd.clear()
        cd.dispose()
    }

    private fun setTexts() {
    }
}
