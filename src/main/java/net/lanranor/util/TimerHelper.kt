/*
 * Runs a Runnable on the calling thread and logs the elapsed wall-clock milliseconds at debug
 * level.
 */
package net.lanranor.util

import android.util.Log

fun measure(runnable: Runnable) {
    val start = System.currentTimeMillis()
    runnable.run()
    val finish = System.currentTimeMillis()
    Log.d("net.lanranor.util.measure", "${finish - start}")
}
