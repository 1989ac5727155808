/*
 * Subscribes this app instance to a Firebase Cloud Messaging topic. The call returns at once, and
 * the completion listener does nothing on either success or failure.
 */
package com.renronia.app.aideprofessionals.helper.firebase

import com.google.firebase.messaging.FirebaseMessaging

class TopicSubscriber {
    companion object {

        fun subscribe(topic: String) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {

                    } else {

                    }
                }

        }
    }
}
