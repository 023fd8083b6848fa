/*
 * Robolectric tests for MainActivity's method channel 3 and its motion event channel. A shadow
 * SensorManager supplies a rotation vector sensor and delivers readings on demand. An EventSink
 * stands in for the Dart listener and collects each emitted map, so the tests can check when the
 * sensor is held and how the start argument offsets the azimuth.
 */
package com.evsato

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import values.NumberParsing

@RunWith(RobolectricTestRunner::class)
class MotionArChannelTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with a freshly launched
     * activity and an empty received list.
     */
    private val activity = launchMainActivity().get()
    private val sensors = shadowOf(activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    private val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
    private val received = mutableListOf<Map<*, *>>()
    private val sink = object : EventChannel.EventSink {
        override fun success(event: Any?) {
            // Each event is cast to a map, so an event that is not a map throws here. Errors and
            // end of stream are ignored and never reach received.
            received += event as Map<*, *>
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}

        override fun endOfStream() {}
    }

    /**
     * Without this call the shadow manager has no rotation vector sensor, which the unsupported
     * test relies on.
     */
    private fun addRotationVector() = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR).also { sensors.addSensor(it) }

    // Identity rotation: the device lies flat facing north, so azimuth, pitch and roll are 0.
    private fun sendReading(sensor: Sensor) = sensors.sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0f, 0f, 0f, 1f)).build(),
    )

    @Test
    fun startedAndListenedItStreamsOrientationWithTheOffsetUntilStopped() {
        val sensor = addRotationVector()
        assertEquals(true, activity.call(3, "isAvailable").value)
        assertEquals(false, activity.call(3, "isSimulatorFixtureEnabled").value)

        messenger.listen(MainActivity.MOTION_EVENT_CHANNEL, null, sink)
        assertNull(activity.call(3, "start", 90).errorCode)
        sendReading(sensor)
        // The identity reading gives an azimuth of 0, so the start argument of 90 degrees comes
        // back as 90 × π/180 = π/2 radians. Pitch gets no offset.
        assertEquals(Math.PI / 2, received.single()["azimuth"] as Double, 1e-6)
        assertEquals(0.0, received.single()["pitch"] as Double, 1e-6)

        activity.call(3, "stop")
        assertFalse(sensors.hasListener(activity.motionArStreamHandler))
        sendReading(sensor)
        // The reading sent after stop finds no listener, so received still holds only the first
        // event.
        assertEquals(1, received.size)
    }

    @Test
    fun withoutTheSensorStartIsUnsupported() {
        assertEquals(false, activity.call(3, "isAvailable").value)
        assertEquals("unsupported", activity.call(3, "start", 90).errorCode)
        assertFalse(activity.motionArStreamHandler.isStreaming)
    }

    @Test
    fun theSensorIsHeldOnlyWhileStreamingAndListened() {
        val sensor = addRotationVector()
        val handler = activity.motionArStreamHandler
        // Starting with non-numeric text still starts streaming, and the azimuth later comes back
        // as 0. No sensor listener is added until the event channel is listened to.
        activity.call(3, "start", "not a number")
        assertFalse(sensors.hasListener(handler))

        messenger.listen(MainActivity.MOTION_EVENT_CHANNEL, null, sink)
        assertTrue(sensors.hasListener(handler, sensor))
        sendReading(sensor)
        assertEquals(0.0, received.single()["azimuth"] as Double, 1e-6)

        messenger.cancel(MainActivity.MOTION_EVENT_CHANNEL, null)
        assertFalse(sensors.hasListener(handler))
        // Cancelling the event channel drops the sensor listener, but the handler's streaming flag
        // stays set.
        assertTrue(handler.isStreaming)
    }

    @Test
    fun numbersAndNumericTextParseAndAnythingElseIsNull() {
        assertEquals(90.0, NumberParsing.toDoubleOrNull(90)!!, 0.0)
        assertEquals(-12.5, NumberParsing.toDoubleOrNull("-12.5")!!, 0.0)
        assertNull(NumberParsing.toDoubleOrNull("north"))
        assertNull(NumberParsing.toDoubleOrNull(null))
        assertNull(NumberParsing.toDoubleOrNull(listOf(90)))
    }
}
