/*
 * Runs the onboarding slideshow on the AppIntro base class. It logs an analytics event, builds one
 * OnBoardingFragment per page from OnBoardingFactory and adds them as slides in list order. Skip
 * and Done both open SignInActivity and finish this screen, so back navigation cannot return to it
 * afterwards.
 */
package com.renronia.app.aideprofessionals.ui.on_boarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.authentication.SignInActivity
import com.amplitude.api.Amplitude
import com.github.paolorotolo.appintro.AppIntro

class OnBoardingActivity : AppIntro() {

    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this

        Amplitude.getInstance().logEvent(getString(R.string.onboarding))

        initializeViews()

        // The pages are built from string resources, so mContext must be set first. The slide
        // order follows the list: five pages, from on_board_1 to on_board_5.
        val thankYouPages: List<OnBoardPage> = OnBoardingFactory.generateThankYouPages(mContext)

        for (page in thankYouPages) {
            addSlide(OnBoardingFragment.newInstance(page))
        }

        setBarColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        startActivity(Intent(this, SignInActivity::class.java))
        finish()
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        startActivity(Intent(this, SignInActivity::class.java))
        finish()
    }

    private fun initializeViews() {

    }

    override fun onBackPressed() {
        // Back navigation is disabled during onboarding
    }
}
