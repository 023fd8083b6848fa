package com.evsato

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsChannelTest {
    @Test
    fun initializeThenEventsPagesAndDisable() {
        val activity = launchMainActivity().get()
        // Before initialize an event is dropped, still with success.
        assertNull(activity.call(2, "event", mapOf("name" to "early")).errorCode)

        val init = activity.call(2, "initialize", mapOf("appKey" to " key123 ", "channel" to " store "))
        assertEquals(mapOf("initialized" to true, "channel" to "store"), init.value)
        assertTrue(activity.umengInitialized)
        val status = activity.call(2, "status").value as Map<*, *>
        assertEquals(true, status["sdkInitialized"])
        assertEquals("store", status["channel"])

        for ((method, args) in listOf(
            "event" to mapOf("name" to "opened", "properties" to mapOf("from" to "test")),
            "pageStart" to mapOf("pageName" to "sky"),
            "pageEnd" to mapOf("pageName" to "sky"),
            "disable" to null,
        )) {
            val reply = activity.call(2, method, args)
            assertNull("$method: ${reply.errorCode}", reply.errorCode)
        }
        assertFalse(activity.umengInitialized)
        assertEquals(false, (activity.call(2, "status").value as Map<*, *>)["initialized"])
        assertTrue(activity.call(2, "nope").notImplemented)
    }

    @Test
    fun blankKeyOrChannelIsRejectedBeforeTheSdk() {
        val activity = launchMainActivity().get()
        assertEquals("invalid_args", activity.call(2, "initialize", mapOf("appKey" to "  ", "channel" to "x")).errorCode)
        assertEquals("invalid_args", activity.call(2, "initialize", mapOf("appKey" to "k")).errorCode)
        assertFalse(activity.umengInitialized)
    }
}
