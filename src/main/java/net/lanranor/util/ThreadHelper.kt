/*
 * Runs a Runnable once on a new thread that owns a Looper, so code needing a Looper, such as a
 * Handler, can work there.
 */
package net.lanranor.util

import android.os.Handler
import android.os.Looper

fun runOnBackground(runnable: Runnable) {
    val runnableThread = object : Thread() {
        override fun run() {
            Looper.prepare()
            Handler().apply {
                post(object : Runnable {
                    override fun run() {
                        runnable.run()
                        removeCallbacks(this)
                        // Quitting the Looper makes loop() return, which lets the thread end once
                        // the task is done.
                        Looper.myLooper()!!.quit()
                    }
                })
            }
            Looper.loop()
        }
    }
    runnableThread.start()
}
