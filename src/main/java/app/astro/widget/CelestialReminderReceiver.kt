package app.astro.widget

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.evsato.R
import launcher.LaunchIntents

/**
 * Reached by a reminder's alarm: the reminder leaves the store and, when reminders are enabled and
 * it is not too late, shows as a notification whose tap opens the app with its payload.
 */
class CelestialReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getIntExtra(CelestialReminderScheduler.EXTRA_ID, -1)
        val stored = CelestialReminderScheduler.load(context)
        val reminder = stored.find { it.id == id } ?: return
        CelestialReminderScheduler.store(context, stored - reminder)
        if (!CelestialReminderScheduler.isEnabled(context) ||
            !CelestialReminderScheduler.isDue(reminder, System.currentTimeMillis())
        ) {
            return
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.reminder_channel),
                    NotificationManager.IMPORTANCE_DEFAULT,
                ),
            )
            Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        val notification = builder
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(reminder.title)
            .setContentText(reminder.body)
            .setAutoCancel(true)
            .setContentIntent(LaunchIntents.openApp(context, reminder.id, reminder.payload))
            .build()
        manager.notify(reminder.id, notification)
    }

    companion object {
        const val CHANNEL_ID = "celestial_reminders"
    }
}
