package com.evsato

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startRegistersEveryChannelAndACallReachesItsHandler() {
        val activity = launchMainActivity().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        assertEquals(MainActivity.METHOD_CHANNELS.toSet(), messenger.methodChannels())
        assertEquals(setOf(MainActivity.MOTION_EVENT_CHANNEL), messenger.eventChannels())

        val reply = activity.call(0, "status")
        assertEquals(setOf("compromised", "debuggerAttached", "integrityRisk"), (reply.value as Map<*, *>).keys)
        assertTrue(activity.call(0, "unknown").notImplemented)
    }
}
