package com.evsato

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command (`mvn -B -q test -Dtest=StartApp`): Robolectric plays the Android
 * host, launches MainActivity as the launcher would, and the channels it registered are printed.
 * Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun launch() {
        val activity = launchMainActivity().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        println("Started ${activity.javaClass.name} (${BuildConfig.VERSION_NAME})")
        messenger.methodChannels().forEachIndexed { id, name -> println("method channel $id: $name") }
        messenger.eventChannels().forEach { println("event channel: $it") }
        val integrity = activity.call(0, "status").value
        println("com.evsato/integrity status -> $integrity")
    }
}
