/*
 * Renders stored astro images into the placed home-screen widgets and keeps a wake-up alarm set
 * for the next day switch. All state lives as strings in the "HomeWidgetPreferences" shared
 * preferences: a base day, a day count and image file paths keyed per image and per day. renderAll
 * computes a midnight-based and a noon-based day index once, then passes each provider's placed
 * ids to updateWidgets, which picks a path, decodes a bitmap no larger than the screen and pushes
 * RemoteViews. scheduleNextRollover arms one alarm for the earlier switch time among the widget
 * kinds that are placed, or cancels it when none are.
 */
package app.astro.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import android.widget.RemoteViews

import com.evsato.AstroDarkWindowWidgetProvider
import com.evsato.AstroMeteorWidgetProvider
import com.evsato.AstroMoonCalendarWidgetProvider
import com.evsato.AstroMoonWidgetProvider
import com.evsato.AstroNextEventWidgetProvider
import com.evsato.AstroPlanetsWidgetProvider
import com.evsato.R

import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Calendar

import launcher.LaunchIntents

private const val TAG = "AstroWidget"

/**
 * Each astro image widget provider with the preference key of its rendered
 * image.
 */
@JvmField
val widgetEntries: List<Pair<Class<*>, String>> = listOf(
    AstroMoonWidgetProvider::class.java to "img_moon",
    AstroDarkWindowWidgetProvider::class.java to "img_dark",
    AstroMoonCalendarWidgetProvider::class.java to "img_cal",
    AstroPlanetsWidgetProvider::class.java to "img_planets",
    AstroMeteorWidgetProvider::class.java to "img_meteor",
    AstroNextEventWidgetProvider::class.java to "img_event",
)

/** Image keys that switch days at midnight; all others switch at noon. */
@JvmField
val calendarKeys: Set<String> = setOf("img_moon", "img_cal")

/**
 * Action of the broadcast that scheduleNextRollover arms; it is sent to AstroMoonWidgetProvider.
 */
internal const val ACTION_DAY_ROLLOVER = "com.evsato.ACTION_ASTRO_DAY_ROLLOVER"

/**
 * Builds fresh views on every call, with a transparent background and a click target that fires
 * the intent from LaunchIntents.openApp.
 */
fun buildViews(context: Context, bitmap: Bitmap): RemoteViews {
    val views = RemoteViews(context.packageName, R.layout.widget_image)
    views.setImageViewBitmap(R.id.widget_image, bitmap)
    views.setInt(android.R.id.background, "setBackgroundColor", Color.TRANSPARENT)
    views.setOnClickPendingIntent(R.id.widget_click_target, LaunchIntents.openApp(context))
    return views
}

/**
 * Index of the rendered day relative to the stored base day, clamped to the
 * stored day count. Before [cutoverHour] the previous day is still shown.
 */
fun computeDayIndex(prefs: SharedPreferences, nowMillis: Long, cutoverHour: Int): Int {
    // The base day is stored as a string, so a missing or unparsable value yields index 0.
    val baseDayMs = prefs.getString("widget_base_day_ms", null)?.toLongOrNull() ?: return 0
    // Defaults to 1, which clamps every index to 0.
    val daysCount = prefs.getString("widget_days_count", null)?.toIntOrNull() ?: 1
    val zone = ZoneId.systemDefault()
    val now = Instant.ofEpochMilli(nowMillis).atZone(zone)
    // With cutoverHour 12, 09:30 on the 5th counts as the 4th; with cutoverHour 0 the hour is
    // never below the cutover, so the date is used as is.
    val today = if (now.hour < cutoverHour) now.toLocalDate().minusDays(1L) else now.toLocalDate()
    val baseDay = Instant.ofEpochMilli(baseDayMs).atZone(zone).toLocalDate()
    val offset = ChronoUnit.DAYS.between(baseDay, today).toInt()
    // For example, with base day the 1st, today the 6th and 3 stored days, the offset is 5 and is
    // clamped to 2. A base day after today gives 0, and a count of 0 or less also caps at 0.
    return offset.coerceIn(0, (daysCount - 1).coerceAtLeast(0))
}

fun currentDayIndex(prefs: SharedPreferences, cutoverHour: Int): Int =
    computeDayIndex(prefs, System.currentTimeMillis(), cutoverHour)

/** Decodes [path], halving the resolution until it fits in [maxPixels]. */
fun decodeSampledBitmap(maxPixels: Long, path: String): Bitmap? {
    try {
        val bounds = BitmapFactory.Options()
        var sampleSize = 1
        bounds.inJustDecodeBounds = true
        // Only the dimensions are read here; a file that cannot be read leaves them non-positive,
        // and the check below then returns null.
        BitmapFactory.decodeFile(path, bounds)
        val width = bounds.outWidth.toLong()
        val height = bounds.outHeight.toLong()
        if (width > 0L && height > 0L) {
            // For example, a 4000x3000 image (12,000,000 pixels) against 2,073,600 needs 3,000,000
            // at size 2, which is still too many, so it stops at 750,000 with sample size 4.
            while (width * height / (sampleSize.toLong() * sampleSize) > maxPixels) {
                sampleSize *= 2
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = sampleSize
            return BitmapFactory.decodeFile(path, options)
        }
    } catch (_: Throwable) {
    }
    return null
}

/** Whether any widget of the midnight ([calendarKind]) or noon kind is placed. */
fun hasInstances(context: Context, calendarKind: Boolean): Boolean {
    // False when no widget manager is available.
    val manager = AppWidgetManager.getInstance(context) ?: return false
    for ((provider, imageKey) in widgetEntries) {
        if ((imageKey in calendarKeys) != calendarKind) continue
        try {
            val ids = manager.getAppWidgetIds(ComponentName(context, provider))
            if (ids != null && ids.isNotEmpty()) return true
        } catch (_: Throwable) {
        }
    }
    return false
}

/** Next time of [hour]:02 today or, if already past, tomorrow. */
fun nextTriggerAt(hour: Int): Long {
    val now = System.currentTimeMillis()
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, hour)
    // Minute 2 past the hour; at exactly 12:02 or any time after it, a call for hour 12 yields
    // 12:02 tomorrow.
    calendar.set(Calendar.MINUTE, 2)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    if (calendar.timeInMillis <= now) {
        calendar.add(Calendar.DAY_OF_YEAR, 1)
    }
    return calendar.timeInMillis
}

fun logWidgetError(context: Context, where: String, e: Throwable) {
    Log.w(TAG, "widget $where failed", e)
    try {
        val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
        prefs.edit().putString(
            "widget_last_error",
            "${System.currentTimeMillis()}|$where|${e.javaClass.simpleName}:${e.message?.take(160)}",
        ).apply()
    } catch (_: Throwable) {
    }
}

fun renderAll(context: Context) {
    val manager = AppWidgetManager.getInstance(context) ?: return
    val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
    // Both offsets are computed once, so every widget in this pass shows the same day for its
    // kind.
    val calendarOffset = currentDayIndex(prefs, 0)
    val nightOffset = currentDayIndex(prefs, 12)
    var rendered = false
    for ((provider, imageKey) in widgetEntries) {
        try {
            val ids = manager.getAppWidgetIds(ComponentName(context, provider))
            if (ids == null || ids.isEmpty()) continue
            val dayOffset = if (imageKey in calendarKeys) calendarOffset else nightOffset
            updateWidgets(context, manager, imageKey, ids, prefs, dayOffset)
            rendered = true
        } catch (t: Throwable) {
            logWidgetError(context, "renderAll:$imageKey", t)
        }
    }
    // Written only when at least one provider reached updateWidgets without throwing;
    // "widget_last_committed_offset" repeats the noon-based offset.
    if (rendered) {
        try {
            prefs.edit().putString("widget_last_committed_offset", nightOffset.toString())
                .putString("widget_last_committed_calendar_offset", calendarOffset.toString())
                .putString("widget_last_committed_night_offset", nightOffset.toString())
                .apply()
        } catch (_: Throwable) {
        }
    }
}

fun updateWidgets(
    context: Context,
    manager: AppWidgetManager,
    imageKey: String,
    ids: IntArray,
    prefs: SharedPreferences,
    dayOffset: Int,
) {
    if (ids.isEmpty()) return
    // The lookup falls back from a day-specific path such as "img_moon_d2" to "img_moon_d0" and
    // then to the bare key; with none of them stored, nothing is updated.
    val path = prefs.getString("${imageKey}_d$dayOffset", null)
        ?: prefs.getString(imageKey + "_d0", null)
        ?: prefs.getString(imageKey, null)
        ?: return
    val metrics = context.resources.displayMetrics
    // The screen area caps the decoded size.
    val maxPixels = metrics.widthPixels.toLong() * metrics.heightPixels
    // One decode is shared by all ids.
    var bitmap = decodeSampledBitmap(maxPixels, path) ?: return
    for (id in ids) {
        try {
            manager.updateAppWidget(id, buildViews(context, bitmap))
        } catch (t: Throwable) {
            logWidgetError(context, "update:$imageKey#$id", t)
            // Retry with a quarter of the pixels in case the bitmap was too large.
            try {
                // The smaller bitmap replaces the shared one for the ids that follow; if this
                // decode fails, those ids are left as they were.
                bitmap = decodeSampledBitmap(maxPixels / 4, path) ?: return
                manager.updateAppWidget(id, buildViews(context, bitmap))
            } catch (t2: Throwable) {
                logWidgetError(context, "retry:$imageKey#$id", t2)
            }
        }
    }
}

fun scheduleNextRollover(context: Context) {
    try {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val intent = Intent(context, AstroMoonWidgetProvider::class.java)
            .setAction(ACTION_DAY_ROLLOVER)
        // The same request code and intent make every call refer to one PendingIntent, so a later
        // call replaces or cancels the earlier alarm.
        val pending = PendingIntent.getBroadcast(
            context, 7001, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val hasCalendar = hasInstances(context, true)
        val hasNight = hasInstances(context, false)
        if (!hasCalendar && !hasNight) {
            alarmManager.cancel(pending)
            return
        }
        val triggers = ArrayList<Long>()
        if (hasCalendar) {
            triggers.add(nextTriggerAt(0))
        }
        if (hasNight) {
            triggers.add(nextTriggerAt(12))
        }
        // The alarm fires once, at the earliest needed switch, even in Doze; it stays armed only
        // if this function is called again after it fires.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggers.min(), pending)
    } catch (t: Throwable) {
        Log.w(TAG, "scheduleNextRollover failed", t)
    }
}
