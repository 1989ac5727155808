/*
 * Wraps the single RTM client so that several screens can listen to it at once. init creates the
 * client with one internal listener, which forwards every client event to each listener registered
 * at that moment. Screens add themselves when they open and remove themselves when they close.
 * Nothing here logs in or joins channels, and the offline-message flag is only stored for others
 * to read.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.rtmtutorial

import android.content.Context
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import java.util.concurrent.CopyOnWriteArrayList

/**
 * App-wide owner of the one RTM client. AIDE makes it at start-up; chat screens take its client
 * and register a listener for connection changes and peer messages while they are open.
 *
 * @param context the application; the RTM client needs nothing from it.
 */
class ChatManager(context: Context) {

    /**
     * The shared RTM client, set by [init]; reading it before init throws.
     */
    lateinit var rtmClient: RtmClient
        /**
         * Only init assigns the client, so callers can read it but never replace it.
         */
        private set

    /**
     * Whether peer messages may wait for a peer who is offline; chat screens switch it on.
     */
    var isOfflineMessageEnabled = false
        /**
         * Changed only through enableOfflineMessage; nothing here passes it to the client.
         */
        private set

    /**
     * Listeners get client events on the RTM thread, so the list may change while it is walked.
     */
    private val listeners = CopyOnWriteArrayList<RtmClientListener>()

    fun init() {
        // Calling init again creates a new client and replaces the reference; callers that kept
        // the old reference still hold the old client.
        rtmClient = RtmClient.createInstance(FanOutListener())
    }

    fun registerListener(listener: RtmClientListener) {
        // The list keeps duplicates, so a listener added twice receives every event twice.
        listeners.add(listener)
    }

    fun unregisterListener(listener: RtmClientListener) {
        // Removes only the first occurrence; a listener that was never registered is ignored.
        listeners.remove(listener)
    }

    fun enableOfflineMessage(enabled: Boolean) {
        isOfflineMessageEnabled = enabled
    }

    /**
     * The client's one listener; passes every event on to each registered listener.
     */
    private inner class FanOutListener : RtmClientListener {
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            // Each forEach walks a snapshot of the copy-on-write list, so a listener that
            // unregisters during dispatch still gets the current event and no
            // concurrent-modification error follows.
            listeners.forEach { it.onConnectionStateChanged(state, reason) }
        }

        override fun onMessageReceived(message: RtmMessage, peerId: String) {
            listeners.forEach { it.onMessageReceived(message, peerId) }
        }

        override fun onImageMessageReceivedFromPeer(message: RtmImageMessage, peerId: String) {
            listeners.forEach { it.onImageMessageReceivedFromPeer(message, peerId) }
        }

        override fun onFileMessageReceivedFromPeer(message: RtmFileMessage, peerId: String) {
            listeners.forEach { it.onFileMessageReceivedFromPeer(message, peerId) }
        }

        override fun onMediaUploadingProgress(progress: RtmMediaOperationProgress, requestId: Long) {
            listeners.forEach { it.onMediaUploadingProgress(progress, requestId) }
        }

        override fun onMediaDownloadingProgress(progress: RtmMediaOperationProgress, requestId: Long) {
            listeners.forEach { it.onMediaDownloadingProgress(progress, requestId) }
        }

        override fun onTokenExpired() {
            listeners.forEach { it.onTokenExpired() }
        }

        override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>) {
            listeners.forEach { it.onPeersOnlineStatusChanged(peersStatus) }
        }
    }
}
