package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.content.Intent
import android.os.Bundle
import com.renronia.app.aideprofessionals.R

/**
 * Starts the next screen with the given extras, then closes the current activity.
 */
class StartActivityRunnable(navigator: CompleteChatNavigator, intent: Intent, bundle: Bundle) : Runnable {

    private val intent = intent
    private val bundle = bundle
    private val navigator = navigator

    override fun run() {
        // Extras are added only when run, so the bundle can still change until then.
        intent.putExtras(bundle)
        navigator.dialogListener.clickListener.activity.startActivity(intent)
        navigator.dialogListener.clickListener.activity.overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        navigator.dialogListener.clickListener.activity.finish()

    }
}
