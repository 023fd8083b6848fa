/*
 * Robolectric tests for MainActivity's channel 0 status call and its channel 5 system calls. Each
 * test changes the simulated build tags, manufacturer, application flags or shadow package
 * manager, then checks the reply and the resulting component state or started intent.
 */
package com.evsato

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class SystemChannelsTest {
    private val activity = launchMainActivity().get()

    @Test
    fun integrityStatusReportsTestKeysOnlyOnReleaseBuilds() {
        ShadowBuild.setTags("release-keys,test-keys")
        // Clearing the debuggable bit makes the app look like a release build, so the test-keys
        // tag sets both compromised and integrityRisk.
        activity.applicationInfo.flags = activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        assertEquals(true, (activity.call(0, "status").value as Map<*, *>)["compromised"])
        assertEquals(true, (activity.call(0, "status").value as Map<*, *>)["integrityRisk"])

        // With the debuggable bit set, compromised is false even though the test-keys tag is still
        // present.
        activity.applicationInfo.flags = activity.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertEquals(false, (activity.call(0, "status").value as Map<*, *>)["compromised"])
    }

    @Test
    fun paidWidgetsSwitchOnAndOff() {
        val paid = listOf("AstroMoonCalendarWidgetProvider", "AstroPlanetsWidgetProvider", "AstroNextEventWidgetProvider")
            .map { ComponentName(activity, "com.evsato.$it") }
        val free = ComponentName(activity, AstroMoonWidgetProvider::class.java)
        activity.call(5, "setPaidWidgetsEnabled", mapOf("enabled" to true))
        paid.forEach {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.packageManager.getComponentEnabledSetting(it))
        }
        // An argument map without the enabled key disables the paid widgets, so a missing key acts
        // as false.
        activity.call(5, "setPaidWidgetsEnabled", mapOf<String, Any>())
        paid.forEach {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.packageManager.getComponentEnabledSetting(it))
        }
        // The free widget is never switched and keeps its default state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, activity.packageManager.getComponentEnabledSetting(free))
    }

    @Test
    fun appDetailsSettingsOpenForThisPackage() {
        assertEquals("app_details", activity.call(5, "openAppDetailsSettings").value)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals("package:com.evsato", started.dataString)
        // Only the new-task bit is checked, since other flags may also be set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun autoStartTriesTheVendorScreensInOrderThenAppDetails() {
        // With activity checking on, starting an intent that resolves to no activity throws
        // instead of being recorded, so only registered screens can open.
        shadowOf(activity.application).checkActivities(true)
        ShadowBuild.setManufacturer("Xiaomi")
        // The first MIUI screen is missing; the second one opens.
        val hidden = ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
        // Only the second vendor screen is registered, so the first one fails and the handler
        // moves on to this one, answering vendor.
        shadowOf(activity.packageManager).addActivityIfNotPresent(hidden)
        assertEquals("vendor", activity.call(5, "openAutoStartSettings").value)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(hidden, started.component)
        assertEquals("com.evsato", started.getStringExtra("package_name"))

        // An unknown vendor goes straight to app details, which here cannot open either.
        ShadowBuild.setManufacturer("Acme")
        assertNull(activity.call(5, "openAutoStartSettings").value)
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(activity.application).checkActivities(false)
        // With checking off, the app details intent is accepted and the reply names that screen.
        assertEquals("app_details", activity.call(5, "openAutoStartSettings").value)
    }
}
