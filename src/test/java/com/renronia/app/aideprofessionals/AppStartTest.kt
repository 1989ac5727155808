/*
 * Checks that the application object is AIDE and that its startup leaves prefs and the chat
 * manager's RTM client ready. It also checks that Prefs defaults, writes and clear behave as the
 * rest of the app expects.
 */
package com.renronia.app.aideprofessionals

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The host creates AIDE from the manifest; its onCreate sets the prefs and starts the chat manager.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationStartsWithPrefsAndChatManager() {
        assertTrue(RuntimeEnvironment.getApplication() is AIDE)
        assertNotNull(AIDE.prefs)
        assertNotNull(AIDE.mChatManager!!.rtmClient)
    }

    @Test
    fun prefsDefaultsStoreAndClear() {
        val p = AIDE.prefs!!
        // Fresh prefs hold "0" for requestId, "0.0" for medcertFee and true for the
        // mark-as-complete dialog flag.
        assertEquals("0", p.requestId)
        assertEquals("0.0", p.medcertFee)
        assertTrue(p.isShowMarkAsCompleteDia)
        p.mpId = "mp-1"
        p.isShowMarkAsCompleteDia = false
        // A new Prefs over the same application reads the value just written, so writes are
        // persisted and not kept only in this instance.
        assertEquals("mp-1", Prefs(RuntimeEnvironment.getApplication()).mpId)
        // clear() must reset the mark-as-complete flag to its default true, not leave it false.
        p.clear()
        assertEquals("", p.mpId)
        assertTrue(p.isShowMarkAsCompleteDia)
    }
}
