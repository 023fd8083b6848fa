package com.evsato

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

// The scheduler and receiver read System.currentTimeMillis(); instrumented, that is Robolectric's clock.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.astro.widget"])
class CelestialReminderChannelTest {
    private val activity = launchMainActivity().get()
    private val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val hour = 3_600_000L
    private val start = ShadowSystem.currentTimeMillis()

    private fun reminder(id: Int, inHours: Long, extra: Map<String, Any> = emptyMap()) = mapOf(
        "id" to id,
        "title" to "Reminder $id",
        "body" to "Look up $id",
        "scheduledAtUtcMillis" to start + inHours * hour,
        "payload" to "event:$id",
    ) + extra

    private fun replace(vararg descriptors: Map<String, Any>) =
        activity.call(1, "replace", mapOf("rulesVersion" to 3, "locationRevision" to "r1", "descriptors" to descriptors.toList()))

    private fun pending() = activity.call(1, "pendingCount").value

    private fun advance(millis: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(millis))

    private fun fire(alarm: Int = 0) {
        alarms.fireAlarm(alarms.scheduledAlarms.sortedBy { it.triggerAtTime }[alarm])
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun replacedRemindersAreArmedAndAFiredOneShowsItsNotification() {
        assertEquals(2, replace(reminder(1, 1), reminder(2, 2)).value)
        assertEquals(2, alarms.scheduledAlarms.size)
        assertEquals(2, pending())

        fire()
        val shown = notifications.allNotifications.single()
        assertEquals("Reminder 1", shown.extras.getString("android.title"))
        assertEquals("Look up 1", shown.extras.getString("android.text"))
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component?.className)
        assertEquals("event:1", opens.getStringExtra("payload"))
        assertEquals(1, pending())
    }

    @Test
    fun theSwitchCancelsAndReArmsAndAReminderOffOrTooLateShowsNothing() {
        replace(reminder(1, 1), reminder(2, 0, mapOf("scheduledAtUtcMillis" to start + 150, "maxLatenessMillis" to 100)))
        activity.call(1, "setEnabled", mapOf("enabled" to false))
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(2, pending())
        activity.call(1, "setEnabled", mapOf("enabled" to true))
        assertEquals(2, alarms.scheduledAlarms.size)

        // Its alarm goes off while reminders are off: dropped without a notification.
        val later = alarms.scheduledAlarms.maxByOrNull { it.triggerAtTime }!!
        activity.call(1, "setEnabled", mapOf("enabled" to false))
        later.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.allNotifications.isEmpty())
        assertEquals(1, pending())

        // Late but within its lateness window it still counts; past it, it is dropped too.
        activity.call(1, "setEnabled", mapOf("enabled" to true))
        advance(200)
        assertEquals(1, pending())
        advance(100)
        fire()
        assertTrue(notifications.allNotifications.isEmpty())
        assertEquals(0, pending())
    }

    @Test
    fun reschedulingKeepsOnlyRemindersStillDue() {
        replace(
            reminder(1, 0, mapOf("scheduledAtUtcMillis" to start + 150)),
            reminder(2, 0, mapOf("scheduledAtUtcMillis" to start + 150, "maxLatenessMillis" to 3 * hour)),
            reminder(3, 4, mapOf("policyValidUntilUtcMillis" to start + 150)),
        )
        assertEquals(3, pending())
        advance(300)
        assertEquals(1, pending())
        activity.call(1, "reschedulePersisted")
        assertEquals(start + 150, alarms.scheduledAlarms.single().triggerAtTime)
        assertEquals(1, pending())
    }

    @Test
    fun cancelOwnedLeavesNoneAndABadDescriptorIsAnError() {
        replace(reminder(1, 1), reminder(2, 2))
        assertEquals("celestial_reminder_error", replace(reminder(3, 1) - "id").errorCode)
        assertEquals("celestial_reminder_error", replace(reminder(4, 1) - "scheduledAtUtcMillis").errorCode)
        assertEquals(2, pending())

        assertNull(activity.call(1, "cancelOwned").errorCode)
        assertEquals(0, pending())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(0, replace().value)
    }
}
