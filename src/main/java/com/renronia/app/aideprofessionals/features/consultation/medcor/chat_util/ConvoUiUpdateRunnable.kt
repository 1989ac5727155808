/*
 * Posted to the UI thread by GetSingleConvoCallback, which passes itself in as callback.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

internal class ConvoUiUpdateRunnable(private val callback: GetSingleConvoCallback):Runnable{
    override fun run() {
    }
}
