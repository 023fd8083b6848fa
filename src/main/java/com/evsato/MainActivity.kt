package com.evsato

import android.content.ComponentName
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.provider.Settings
import app.astro.widget.PlatformChannelHandler
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import kotlin.math.atan

class MainActivity : FlutterActivity() {
    /** Set by channel 2 once Umeng is initialized, cleared by its "disable". */
    var umengInitialized = false

    val motionArStreamHandler by lazy { MotionArStreamHandler(this) }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // The index of each name is the handler's channelId.
        METHOD_CHANNELS.forEachIndexed { channelId, name ->
            MethodChannel(messenger, name).setMethodCallHandler(PlatformChannelHandler(this, channelId))
        }
        EventChannel(messenger, MOTION_EVENT_CHANNEL).setStreamHandler(motionArStreamHandler)
    }

    /** Opens this app's details screen in the system settings: "app_details", or null when it can't. */
    fun openAppDetails(): String? = runCatching {
        startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
        "app_details"
    }.getOrNull()

    companion object {
        @JvmField
        val METHOD_CHANNELS = listOf(
            "com.evsato/integrity",
            "com.evsato/celestial_reminders",
            "com.evsato/analytics",
            "com.evsato/motion_ar",
            "com.evsato/camera_intrinsics",
            "com.evsato/system",
        )
        const val MOTION_EVENT_CHANNEL = "com.evsato/motion_ar/orientation"

        @JvmStatic
        fun componentIntent(packageName: String, className: String): Intent =
            Intent().setComponent(ComponentName(packageName, className))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        /** The requested camera if listed, else the first back-facing one, else the first; null when none. */
        @JvmStatic
        fun findCameraId(manager: CameraManager, cameraName: String?): String? {
            val ids = manager.cameraIdList
            if (cameraName != null && cameraName in ids) return cameraName
            return ids.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                    CameraCharacteristics.LENS_FACING_BACK
            } ?: ids.firstOrNull()
        }

        /** Degrees that [size] spans at [focal], both in one unit (millimetres or pixels). */
        @JvmStatic
        fun fieldOfView(size: Double, focal: Double): Double = Math.toDegrees(2.0 * atan(size / (2.0 * focal)))

        @JvmStatic
        fun isValidFov(degrees: Double): Boolean = degrees.isFinite() && degrees > 0.0 && degrees < 180.0
    }
}
