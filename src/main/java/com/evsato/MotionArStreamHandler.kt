package com.evsato

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.flutter.plugin.common.EventChannel

/**
 * Streams the device orientation (azimuth, pitch, roll in radians) from the rotation-vector
 * sensor while [isStreaming] is set and Flutter listens; [offsetRadians] is added to the azimuth.
 */
class MotionArStreamHandler(context: Context) : EventChannel.StreamHandler, SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private var events: EventChannel.EventSink? = null
    private var registered = false
    var offsetRadians = 0.0
    var isStreaming = false

    fun rotationVectorSensor(): Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

    /** Registers for the sensor while streaming with a listener attached, and unregisters otherwise. */
    fun refresh() {
        val sensor = rotationVectorSensor()
        if (isStreaming && events != null && sensor != null) {
            if (!registered) {
                registered = sensorManager!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
            }
        } else if (registered) {
            sensorManager?.unregisterListener(this)
            registered = false
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        this.events = events
        refresh()
    }

    override fun onCancel(arguments: Any?) {
        events = null
        refresh()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val rotation = FloatArray(9)
        val orientation = FloatArray(3)
        SensorManager.getRotationMatrixFromVector(rotation, event.values)
        SensorManager.getOrientation(rotation, orientation)
        events?.success(
            mapOf(
                "azimuth" to orientation[0] + offsetRadians,
                "pitch" to orientation[1].toDouble(),
                "roll" to orientation[2].toDouble(),
            ),
        )
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
