/*
 * Application subclass that, at process start, fills two static slots: a Prefs built from the
 * application context, and a ChatManager that it creates and initialises once.
 */
package com.renronia.app.aideprofessionals

import android.app.Application
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.rtmtutorial.ChatManager

class AIDE : Application() {
    companion object {
        @JvmStatic
        var prefs: Prefs? = null
        @JvmStatic
        var mChatManager: ChatManager? = null
    }

    override fun onCreate() {
        prefs = Prefs(applicationContext)
        super.onCreate()
        mChatManager = ChatManager(this)
        mChatManager!!.init()
    }

}
