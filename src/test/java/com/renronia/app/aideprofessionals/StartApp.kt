/*
 * Runs one Robolectric test that boots the app against the local backend, prints whether the app's
 * prefs and chat manager exist and which screen the launcher leads to, and can be run from the
 * command line through main.
 */
package com.renronia.app.aideprofessionals

import backend.BackendServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as its host does (README: "Start the app") and prints what it reached.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // The port is kept for the printout; TestSession.start() below then resets the same
        // server.
        val port = BackendServer.start()
        TestSession.start()
        val app = RuntimeEnvironment.getApplication() as AIDE
        println("Started ${app.javaClass.simpleName}: prefs ${AIDE.prefs != null}, chat manager ${AIDE.mChatManager != null}, backend on 127.0.0.1:$port")
        val screen = TestSession.launch()
        println("Launcher reached ${screen.javaClass.simpleName}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the test with JUnitCore, prints each failure trace and exits with 1 on any
            // failure, 0 otherwise.
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
