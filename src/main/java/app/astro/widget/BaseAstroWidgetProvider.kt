package app.astro.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

/**
 * Base class of the astro image widgets: regular updates, MIUI's own update
 * action and the day-rollover alarm all render the current image through the
 * shared helpers.
 */
abstract class BaseAstroWidgetProvider : AppWidgetProvider() {

    fun renderWidget(
        context: Context,
        manager: AppWidgetManager,
        ids: IntArray,
        prefs: SharedPreferences,
    ) {
        // Lookup is by exact runtime class, so a provider missing from widgetEntries renders
        // nothing.
        val imageKey = widgetEntries.find { it.first == javaClass }?.second ?: return
        val isCalendar = imageKey in calendarKeys
        // Calendar widgets switch days at midnight, the others at noon.
        val dayOffset = computeDayIndex(
            prefs, System.currentTimeMillis(), if (isCalendar) 0 else 12,
        )
        updateWidgets(context, manager, imageKey, ids, prefs, dayOffset)
    }

    /**
     * Final so no subclass can skip the finally block that re-arms the rollover alarm.
     */
    final override fun onReceive(context: Context, intent: Intent) {
        try {
            if (intent.action == ACTION_DAY_ROLLOVER) {
                // The single rollover alarm reaches only one provider, so it redraws every placed
                // widget kind, not just this class's.
                renderAll(context)
            } else if (intent.action == "miui.appwidget.action.APPWIDGET_UPDATE") {
                // AppWidgetProvider.onReceive does not route MIUI's update
                // action to onUpdate, so render here directly.
                val manager = AppWidgetManager.getInstance(context)
                // When the broadcast carries no ids, every placed instance of this provider is
                // updated.
                val ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                    ?: manager.getAppWidgetIds(ComponentName(context, javaClass))
                renderWidget(
                    context, manager, ids,
                    context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE),
                )
            } else {
                super.onReceive(context, intent)
            }
        } catch (t: Throwable) {
            // Never let widget refresh crash the host process.
            logWidgetError(context, "onReceive:${intent.action}", t)
        } finally {
            // Re-arm the day-rollover alarm after every broadcast.
            scheduleNextRollover(context)
        }
    }

    final override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        renderWidget(
            context, appWidgetManager, appWidgetIds,
            context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE),
        )
    }
}
