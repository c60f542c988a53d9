package com.miritec.pa.heard

import android.app.Notification
import android.content.pm.PackageManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/**
 * Given notification access by the user, keeps each message posted by a picked app in the inbox
 * while reading messages is on. Ongoing notifications (music, calls) and group summaries are not
 * messages and are passed over.
 */
class HeardListener : NotificationListenerService() {
    override fun onNotificationPosted(posted: StatusBarNotification) {
        val settings = HeardSettings(this)
        if (!settings.on || posted.packageName !in settings.apps) return
        val notification = posted.notification
        if (posted.isOngoing || notification.flags and Notification.FLAG_GROUP_SUMMARY != 0) return
        val extras = notification.extras
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()?.trim()
        if (text.isNullOrEmpty()) return
        val app = try {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(posted.packageName, 0)).toString()
        } catch (_: PackageManager.NameNotFoundException) {
            posted.packageName
        }
        val sender = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()?.trim()?.takeIf { it.isNotEmpty() }
        HeardStore.inbox.add(HeardMessage(sender, app, text))
    }
}
