/*
 * Base receiver for in-process "new messages" broadcasts: a subclass registers itself through
 * LocalBroadcastManager, and each matching broadcast has its message and request counts parsed and
 * passed to onAfterReceive.
 */
package com.ixsarex.getmerated.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import com.dratanex.util.LogIt

abstract class MessageNotificationReceiver(val context: Context) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        LogIt.d(this, "Received broadcast for new in app notification")

        if ("com.ixsarex.getmerated.MESSAGE_RECEIVED" == intent?.action) {
            // Counts arrive as strings; a missing extra becomes null, while a non-numeric one
            // makes toInt throw.
            val mes = intent?.extras?.getString("notif_messages")
            val req = intent?.extras?.getString("notif_requests")

            LogIt.d(this, "Got $mes new messages and $req new requests")
            this.onAfterReceive(mes?.toInt(), req?.toInt())
        }
    }

    abstract fun onAfterReceive(mesCount: Int?, reqCount: Int?)

    /**
     * Uses the constructor's context, not the one passed to onReceive.
     */
    fun registerReceiver() {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, IntentFilter("com.ixsarex.getmerated.MESSAGE_RECEIVED"))
    }

    fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
    }
}
