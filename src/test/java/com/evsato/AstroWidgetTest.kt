package com.evsato

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import app.astro.widget.ACTION_DAY_ROLLOVER
import app.astro.widget.computeDayIndex
import app.astro.widget.nextTriggerAt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class AstroWidgetTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    private val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
    private val zone = ZoneId.systemDefault()

    private fun image(name: String): String {
        val file = File(context.cacheDir, "$name.png")
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    private fun place(provider: Class<out android.appwidget.AppWidgetProvider>) = widgets.createWidget(provider, R.layout.widget_image)

    private fun shownPath(id: Int): String? {
        val drawable = widgets.getViewFor(id).findViewById<ImageView>(R.id.widget_image)!!.drawable as BitmapDrawable?
        return drawable?.let { shadowOf(it.bitmap).createdFromPath }
    }

    private fun broadcast(provider: Class<*>, action: String, ids: IntArray? = null) {
        val intent = Intent(action).setClass(context, provider)
        if (ids != null) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        (provider.getDeclaredConstructor().newInstance() as android.content.BroadcastReceiver).onReceive(context, intent)
    }

    private fun millis(date: LocalDate, hour: Int) = date.atTime(hour, 0).atZone(zone).toInstant().toEpochMilli()

    @Test
    fun anUpdateShowsTheDaysImageAndArmsTheRollover() {
        val yesterday = LocalDate.now(zone).minusDays(1)
        prefs.edit().putString("img_moon", image("moon")).putString("img_moon_d1", image("moon_d1"))
            .putString("widget_base_day_ms", millis(yesterday, 12).toString()).putString("widget_days_count", "3").commit()
        val id = place(AstroMoonWidgetProvider::class.java)
        broadcast(AstroMoonWidgetProvider::class.java, AppWidgetManager.ACTION_APPWIDGET_UPDATE, intArrayOf(id))
        assertEquals(prefs.getString("img_moon_d1", null), shownPath(id))
        // A moon widget switches days at midnight.
        assertEquals(nextTriggerAt(0), alarms.scheduledAlarms.single().triggerAtTime)
    }

    @Test
    fun miuiUpdateWithoutIdsDrawsEveryPlacedInstance() {
        val first = place(AstroMeteorWidgetProvider::class.java)
        val second = place(AstroMeteorWidgetProvider::class.java)
        assertNull(shownPath(first))
        prefs.edit().putString("img_meteor", image("meteor")).commit()
        broadcast(AstroMeteorWidgetProvider::class.java, "miui.appwidget.action.APPWIDGET_UPDATE")
        assertEquals(prefs.getString("img_meteor", null), shownPath(first))
        assertEquals(prefs.getString("img_meteor", null), shownPath(second))
        assertEquals(nextTriggerAt(12), alarms.scheduledAlarms.single().triggerAtTime)
    }

    @Test
    fun dayRolloverRedrawsEveryKindAndRecordsTheOffsets() {
        val moon = place(AstroMoonWidgetProvider::class.java)
        val dark = place(AstroDarkWindowWidgetProvider::class.java)
        prefs.edit().putString("img_moon_d0", image("moon_d0")).putString("img_dark", image("dark"))
            .putString("widget_base_day_ms", System.currentTimeMillis().toString()).putString("widget_days_count", "1").commit()
        broadcast(AstroMoonWidgetProvider::class.java, ACTION_DAY_ROLLOVER)
        assertEquals(prefs.getString("img_moon_d0", null), shownPath(moon))
        assertEquals(prefs.getString("img_dark", null), shownPath(dark))
        assertEquals("0", prefs.getString("widget_last_committed_calendar_offset", null))
        assertEquals("0", prefs.getString("widget_last_committed_night_offset", null))
        assertEquals(minOf(nextTriggerAt(0), nextTriggerAt(12)), alarms.scheduledAlarms.single().triggerAtTime)
    }

    @Test
    fun withNoWidgetPlacedTheRolloverIsCancelledAndNoImageDrawsNothing() {
        broadcast(AstroMoonWidgetProvider::class.java, ACTION_DAY_ROLLOVER)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        val id = place(AstroMoonWidgetProvider::class.java)
        broadcast(AstroMoonWidgetProvider::class.java, AppWidgetManager.ACTION_APPWIDGET_UPDATE, intArrayOf(id))
        assertNull(shownPath(id))
        assertNull(prefs.getString("widget_last_error", null))
    }

    @Test
    fun aClickOnTheWidgetOpensTheApp() {
        prefs.edit().putString("img_moon", image("moon")).commit()
        val id = place(AstroMoonWidgetProvider::class.java)
        broadcast(AstroMoonWidgetProvider::class.java, AppWidgetManager.ACTION_APPWIDGET_UPDATE, intArrayOf(id))
        widgets.getViewFor(id).findViewById<android.view.View>(R.id.widget_click_target)!!.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
    }

    @Test
    fun dayIndexFollowsTheCutoverAndStaysWithinTheStoredDays() {
        val base = LocalDate.of(2026, 3, 10)
        prefs.edit().putString("widget_base_day_ms", millis(base, 12).toString()).putString("widget_days_count", "3").commit()
        fun at(day: Int, hour: Int) = base.withDayOfMonth(day).atTime(hour, 0).atZone(zone).toInstant().toEpochMilli()
        assertEquals(0, computeDayIndex(prefs, at(11, 9), 12))
        assertEquals(1, computeDayIndex(prefs, at(11, 13), 12))
        assertEquals(1, computeDayIndex(prefs, at(11, 0), 0))
        assertEquals(2, computeDayIndex(prefs, at(20, 13), 12))
        assertEquals(0, computeDayIndex(prefs, at(9, 13), 12))
        prefs.edit().putString("widget_days_count", "0").commit()
        assertEquals(0, computeDayIndex(prefs, at(20, 13), 12))
        prefs.edit().remove("widget_base_day_ms").commit()
        assertEquals(0, computeDayIndex(prefs, at(20, 13), 12))
    }

    @Test
    fun theRolloverTimeIsTheNextCutoverTwoMinutesPast() {
        val next = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(nextTriggerAt(12)), zone)
        assertEquals(12, next.hour)
        assertEquals(2, next.minute)
        assertTrue(nextTriggerAt(12) > System.currentTimeMillis())
        assertTrue(nextTriggerAt(12) - System.currentTimeMillis() <= 24 * 3_600_000L)
    }
}
