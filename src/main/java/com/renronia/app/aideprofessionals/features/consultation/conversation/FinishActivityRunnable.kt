/*
 * When run, finishes the ConversationActivity reached through the consumer's listener chain.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

internal class FinishActivityRunnable(private val consumer: FinishChatRequestConsumer) : Runnable {
    override fun run() {
        consumer.listener.clickListener.activity.finish()
    }
}
