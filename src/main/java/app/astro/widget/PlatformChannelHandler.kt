/*
 * Answers Flutter method-channel calls with native Android work, and the channelId fixed at
 * construction decides which set of methods an instance serves. Id 0 reports device integrity
 * flags, 1 forwards to CelestialReminderScheduler, 2 drives the Umeng analytics SDK, 3 controls
 * the activity's motion stream handler, and 4 reads camera field-of-view data. Any other id
 * handles widget toggling and settings screens. State shared with the host activity stays on
 * MainActivity itself, mainly umengInitialized and motionArStreamHandler, which several calls read
 * and change. Every outcome is sent back through the call's MethodChannel.Result as success, error
 * or notImplemented.
 */
package app.astro.widget

import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Debug
import android.util.Log
import com.evsato.MainActivity
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlin.math.atan
import kotlin.math.sqrt
import kotlin.math.tan
import values.NumberParsing

/**
 * One instance serves exactly one channelId. An id outside 0 to 4 is not rejected; it falls into
 * the widget and settings branch, so each registered channel needs its own instance with its own
 * id.
 */
class PlatformChannelHandler(
    val activity: MainActivity,
    val channelId: Int,
) : MethodChannel.MethodCallHandler {
    /**
     * Only channels 1 and 2 catch failures and turn them into result.error. In channels 0 and 3
     * and in the fallback branch, an exception from the platform calls goes up to the caller
     * unhandled.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (channelId) {
            0 -> {
                // Only the method name "status" is served on this channel; any other name gets
                // notImplemented.
                if (call.method == "status") {
                    // Root indicators are only checked on non-debuggable builds.
                    val compromised =
                        (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0 &&
                            (Build.TAGS?.contains("test-keys") == true || listOf(
                                "/system/app/Superuser.apk",
                                "/system/xbin/su",
                                "/system/bin/su",
                                "/sbin/su",
                                "/su/bin/su",
                                "/system/etc/init.d/99SuperSUDaemon",
                                "/system/bin/.ext/.su",
                                "/system/usr/we-need-root/su-backup",
                                "/system/xbin/magisk",
                                "/sbin/magisk",
                            ).any { File(it).exists() })
                    // A debugger counts as attached if the platform reports one, or if
                    // /proc/self/status has a TracerPid above zero. For example,
                    // "TracerPid:\t1234" trims to 1234 and gives true, while "TracerPid:\t0" gives
                    // false. A missing line, an unreadable file or a value that is not a number
                    // all give null, which the final == true turns into false.
                    val debugger = Debug.isDebuggerConnected() || Debug.waitingForDebugger() ||
                        runCatching {
                            File("/proc/self/status").bufferedReader().useLines { lines ->
                                lines.firstOrNull { it.startsWith("TracerPid:") }
                                    ?.substringAfter(':')?.trim()?.toIntOrNull()
                            }
                        }.getOrNull()?.let { it > 0 } == true
                    // integrityRisk is simply compromised OR debuggerAttached. On a debuggable
                    // build, compromised is always false, so there only a debugger can raise the
                    // risk flag.
                    result.success(
                        mapOf(
                            "compromised" to compromised,
                            "debuggerAttached" to debugger,
                            "integrityRisk" to (compromised || debugger),
                        ),
                    )
                } else {
                    result.notImplemented()
                }
            }
            // Missing arguments fall back to defaults instead of failing: rulesVersion becomes 0,
            // locationRevision becomes "" and descriptors becomes an empty list. The scheduler
            // decides what those defaults mean.
            1 -> try {
                when (call.method) {
                    "reschedulePersisted" -> {
                        // Every scheduler call here is given the application context, not the
                        // activity, so the scheduler does not keep hold of the activity.
                        CelestialReminderScheduler.rescheduleDueAlarms(activity.applicationContext)
                        result.success(null)
                    }
                    "replace" -> result.success(
                        CelestialReminderScheduler.scheduleReminders(
                            rulesVersion = call.argument<Int>("rulesVersion") ?: 0,
                            locationRevision = call.argument<String>("locationRevision").orEmpty(),
                            context = activity.applicationContext,
                            descriptors = call.argument<List<Map<String, Any?>>>("descriptors") ?: emptyList(),
                        ),
                    )
                    "cancelOwned" -> {
                        CelestialReminderScheduler.clearAll(activity.applicationContext)
                        result.success(null)
                    }
                    "setEnabled" -> {
                        CelestialReminderScheduler.setEnabled(
                            activity.applicationContext,
                            call.argument<Boolean>("enabled") ?: false,
                        )
                        result.success(null)
                    }
                    "pendingCount" -> result.success(
                        CelestialReminderScheduler.countDueReminders(activity.applicationContext),
                    )
                    else -> result.notImplemented()
                }
            } catch (error: Throwable) {
                // Any Throwable from the scheduler, including errors as well as exceptions,
                // reaches Flutter under one code, with the exception message, which may be null.
                result.error("celestial_reminder_error", error.message, null)
            }
            2 -> try {
                when (call.method) {
                    "status" -> result.success(
                        mapOf(
                            "initialized" to activity.umengInitialized,
                            "sdkInitialized" to UMConfigure.getInitStatus(),
                            "channel" to UMConfigure.sChannel,
                        ),
                    )
                    "initialize" -> {
                        // Both values are trimmed before the check, so an argument made only of
                        // spaces counts as missing.
                        val appKey = call.argument<String>("appKey")?.trim().orEmpty()
                        val channel = call.argument<String>("channel")?.trim().orEmpty()
                        if (appKey.isEmpty() || channel.isEmpty()) {
                            result.error("invalid_args", "Missing Umeng appKey or channel", null)
                            return
                        }
                        // The body runs once per enabled period. umengInitialized keeps later
                        // calls from setting the page mode or calling onResume again. Within that
                        // period, UMConfigure.init runs only when getInitStatus still reports
                        // false.
                        if (!activity.umengInitialized) {
                            if (!UMConfigure.getInitStatus()) {
                                UMConfigure.init(
                                    activity.applicationContext,
                                    appKey,
                                    channel,
                                    UMConfigure.DEVICE_TYPE_PHONE,
                                    null,
                                )
                            }
                            // The page mode is set to manual before any page events can pass the
                            // umengInitialized check. From then on, only the pageStart and pageEnd
                            // calls below report pages.
                            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
                            activity.umengInitialized = true
                            // The flag is set before onResume, so an exception from onResume still
                            // leaves the handler treating analytics as on. The catch below then
                            // reports umeng_error.
                            MobclickAgent.onResume(activity)
                        }
                        // The channel sent back is the trimmed argument from this call, not
                        // UMConfigure.sChannel. After a repeated initialize it may differ from
                        // what status reports.
                        result.success(
                            mapOf(
                                "initialized" to UMConfigure.getInitStatus(),
                                "channel" to channel,
                            ),
                        )
                    }
                    "event" -> {
                        // Events sent before initialize, or with a blank name, are dropped, but
                        // the call still succeeds. Flutter therefore cannot tell a logged event
                        // from an ignored one.
                        if (activity.umengInitialized) {
                            val name = call.argument<String>("name")?.trim().orEmpty()
                            val properties = call.argument<Map<String, Any?>>("properties") ?: emptyMap()
                            if (name.isNotEmpty()) {
                                MobclickAgent.onEventObject(
                                    activity.applicationContext,
                                    name,
                                    properties,
                                )
                            }
                        }
                        result.success(null)
                    }
                    "pageStart" -> {
                        // A null or blank pageName is skipped without an error, and so is any call
                        // made while analytics is off.
                        if (activity.umengInitialized) {
                            call.argument<String>("pageName")
                                ?.takeIf(String::isNotBlank)
                                ?.let(MobclickAgent::onPageStart)
                        }
                        result.success(null)
                    }
                    "pageEnd" -> {
                        if (activity.umengInitialized) {
                            call.argument<String>("pageName")
                                ?.takeIf(String::isNotBlank)
                                ?.let(MobclickAgent::onPageEnd)
                        }
                        result.success(null)
                    }
                    "disable" -> {
                        // onPause is called before disable, so the session that onResume opened
                        // during initialize is closed. Clearing the flag afterwards lets a later
                        // initialize run its setup block again.
                        if (activity.umengInitialized) {
                            MobclickAgent.onPause(activity)
                            MobclickAgent.disable()
                            activity.umengInitialized = false
                        }
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            } catch (error: Throwable) {
                result.error("umeng_error", error.message, null)
            }
            // Channel 3 works entirely through activity.motionArStreamHandler. It has no
            // try/catch, so sensor errors are not turned into result.error.
            3 -> {
                when (call.method) {
                    "isAvailable" -> result.success(activity.motionArStreamHandler.rotationVectorSensor() != null)
                    "isSimulatorFixtureEnabled" -> result.success(false)
                    "start" -> {
                        val motionArStreamHandler = activity.motionArStreamHandler
                        // start fails with "unsupported" when no rotation-vector sensor is found,
                        // and it leaves the streaming state unchanged.
                        if (motionArStreamHandler.rotationVectorSensor() == null) {
                            result.error("unsupported", "Rotation vector sensor unavailable", null)
                            return
                        }
                        // The call argument is a single value in degrees, not a map. For example,
                        // 90 becomes π/2 ≈ 1.5708 radians. A null argument, or one that
                        // NumberParsing cannot read, falls back to 0.0.
                        motionArStreamHandler.offsetRadians = Math.toRadians(NumberParsing.toDoubleOrNull(call.arguments) ?: 0.0)
                        // Both fields are set before refresh() is called.
                        motionArStreamHandler.isStreaming = true
                        motionArStreamHandler.refresh()
                        result.success(null)
                    }
                    "stop" -> {
                        val motionArStreamHandler = activity.motionArStreamHandler
                        // stop does not check for the sensor, so it succeeds even on devices where
                        // start would fail.
                        motionArStreamHandler.isStreaming = false
                        motionArStreamHandler.refresh()
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            }
            4 -> {
                handleCameraIntrinsics(call, result)
            }
            else -> {
                when (call.method) {
                    "setPaidWidgetsEnabled" -> {
                        // Only an explicit true enables the widgets. A false, missing or
                        // non-boolean "enabled" argument disables all three.
                        val state = if (call.argument<Boolean>("enabled") == true) {
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        } else {
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        }
                        listOf(
                            "AstroMoonCalendarWidgetProvider",
                            "AstroPlanetsWidgetProvider",
                            "AstroNextEventWidgetProvider",
                        ).forEach { className ->
                            runCatching {
                                // Each component is switched inside its own runCatching, so one
                                // that fails does not stop the rest. DONT_KILL_APP keeps the app
                                // process running while the component state changes.
                                activity.packageManager.setComponentEnabledSetting(
                                    ComponentName(activity, "com.evsato.$className"),
                                    state,
                                    PackageManager.DONT_KILL_APP,
                                )
                            }
                        }
                        // The call reports success even if every component change failed, because
                        // runCatching swallows the failures.
                        result.success(null)
                    }
                    "openAppDetailsSettings" -> {
                        // Whatever openAppDetails returns is passed straight to Flutter as the
                        // result.
                        result.success(activity.openAppDetails())
                    }
                    "openAutoStartSettings" -> {
                        // Try the vendor's background-management screens in order; when none can be
                        // opened, fall back to the app-details page.
                        val manufacturer = Build.MANUFACTURER.lowercase()
                        // Vendors are matched by substring on the lowercased manufacturer, and the
                        // first matching branch wins, so branch order matters when a name matches
                        // more than one. Inside a branch, candidates are tried in list order.
                        // Unknown manufacturers get an empty list and go straight to the
                        // app-details fallback.
                        val candidates = when {
                            manufacturer.contains("xiaomi") || manufacturer.contains("redmi") ||
                                manufacturer.contains("poco") -> listOf(
                                MainActivity.componentIntent(
                                    "com.miui.securitycenter",
                                    "com.miui.permcenter.autostart.AutoStartManagementActivity",
                                ),
                                MainActivity.componentIntent(
                                    "com.miui.powerkeeper",
                                    "com.miui.powerkeeper.ui.HiddenAppsConfigActivity",
                                )
                                    .putExtra("package_name", activity.packageName)
                                    .putExtra(
                                        "package_label",
                                        activity.applicationInfo.loadLabel(
                                            activity.packageManager,
                                        ).toString(),
                                    ),
                            )
                            manufacturer.contains("oppo") || manufacturer.contains("realme") ||
                                manufacturer.contains("oneplus") -> listOf(
                                MainActivity.componentIntent(
                                    "com.coloros.safecenter",
                                    "com.coloros.safecenter.permission.startup.StartupAppListActivity",
                                ),
                                MainActivity.componentIntent(
                                    "com.coloros.safecenter",
                                    "com.coloros.safecenter.startupapp.StartupAppListActivity",
                                ),
                                MainActivity.componentIntent(
                                    "com.oppo.safe",
                                    "com.oppo.safe.permission.startup.StartupAppListActivity",
                                ),
                                MainActivity.componentIntent(
                                    "com.oneplus.security",
                                    "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity",
                                ),
                            )
                            manufacturer.contains("vivo") || manufacturer.contains("iqoo") -> listOf(
                                MainActivity.componentIntent(
                                    "com.vivo.permissionmanager",
                                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
                                ),
                                MainActivity.componentIntent(
                                    "com.iqoo.secure",
                                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity",
                                ),
                                MainActivity.componentIntent(
                                    "com.iqoo.secure",
                                    "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager",
                                ),
                            )
                            manufacturer.contains("huawei") || manufacturer.contains("honor") -> listOf(
                                MainActivity.componentIntent(
                                    "com.huawei.systemmanager",
                                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                                ),
                                MainActivity.componentIntent(
                                    "com.hihonor.systemmanager",
                                    "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                                ),
                                MainActivity.componentIntent(
                                    "com.huawei.systemmanager",
                                    "com.huawei.systemmanager.optimize.process.ProtectActivity",
                                ),
                            )
                            manufacturer.contains("samsung") -> listOf(
                                MainActivity.componentIntent(
                                    "com.samsung.android.lool",
                                    "com.samsung.android.sm.ui.battery.BatteryActivity",
                                ),
                                MainActivity.componentIntent(
                                    "com.samsung.android.lool",
                                    "com.samsung.android.sm.battery.ui.BatteryActivity",
                                ),
                                MainActivity.componentIntent(
                                    "com.samsung.android.sm",
                                    "com.samsung.android.sm.ui.battery.BatteryActivity",
                                ),
                            )
                            else -> emptyList()
                        }
                        // firstOrNull stops at the first intent whose startActivity does not
                        // throw. A failed launch, such as an activity missing on this firmware,
                        // becomes false, and the next candidate is tried.
                        val opened = candidates.firstOrNull { intent ->
                            runCatching { activity.startActivity(intent); true }.getOrDefault(false)
                        }
                        // Flutter receives "vendor" when a vendor screen opened, and otherwise the
                        // result of openAppDetails.
                        result.success(if (opened != null) "vendor" else activity.openAppDetails())
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }

    /**
     * Serves only "get". It sends either a map of field-of-view data or null; null means no camera
     * was found, the data could not be used, or something threw. Intrinsic calibration is
     * preferred, and the physical sensor size with focal length is the fallback.
     */
    private fun handleCameraIntrinsics(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "get") {
            result.notImplemented()
            return
        }

        // cameraName may be null; it is passed unchanged to MainActivity.findCameraId, which
        // decides which camera matches.
        val cameraName = call.argument<String>("cameraName")
        val map = try {
            val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
            val cameraId = cameraManager?.let { manager ->
                MainActivity.findCameraId(manager, cameraName)
            }
            // A missing CameraManager or a camera id that cannot be resolved gives a null result,
            // not an error.
            if (cameraManager == null || cameraId == null) {
                null
            } else {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                // The first finite, positive entry in the focal-length list is used, so a zero,
                // NaN or infinite entry ahead of a usable one is skipped.
                val focalLength = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.firstOrNull {
                    it.isFinite() && it > 0f
                }?.toDouble()
                val physicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                val pixelArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
                val activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
                val intrinsicCalibration = characteristics.get(
                    CameraCharacteristics.LENS_INTRINSIC_CALIBRATION,
                )
                // The sensor extent in pixels comes from the active array when it is present, and
                // from the full pixel array otherwise. It becomes 0.0 when neither is reported,
                // which later turns off the intrinsic path.
                val intrinsicSensorWidth = when {
                    activeArray != null -> activeArray.width().toDouble()
                    pixelArraySize != null -> pixelArraySize.width.toDouble()
                    else -> 0.0
                }
                val intrinsicSensorHeight = when {
                    activeArray != null -> activeArray.height().toDouble()
                    pixelArraySize != null -> pixelArraySize.height.toDouble()
                    else -> 0.0
                }
                // LENS_INTRINSIC_CALIBRATION lists f_x and f_y first, in pixels, so they are
                // paired here with the pixel extent of the sensor. This check and the vertical one
                // use the same conditions, so both axes get a value or both get 0.0.
                val intrinsicHorizontal = if (
                    intrinsicCalibration != null &&
                    intrinsicCalibration.size >= 2 &&
                    intrinsicCalibration[0].isFinite() &&
                    intrinsicCalibration[1].isFinite() &&
                    intrinsicCalibration[0] > 0f &&
                    intrinsicCalibration[1] > 0f &&
                    intrinsicSensorWidth > 0.0 &&
                    intrinsicSensorHeight > 0.0
                ) {
                    MainActivity.fieldOfView(
                        intrinsicSensorWidth,
                        intrinsicCalibration[0].toDouble(),
                    )
                } else {
                    0.0
                }
                // The vertical axis pairs f_y with the sensor height in pixels, under the same
                // guard as the horizontal axis.
                val intrinsicVertical = if (
                    intrinsicCalibration != null &&
                    intrinsicCalibration.size >= 2 &&
                    intrinsicCalibration[0].isFinite() &&
                    intrinsicCalibration[1].isFinite() &&
                    intrinsicCalibration[0] > 0f &&
                    intrinsicCalibration[1] > 0f &&
                    intrinsicSensorWidth > 0.0 &&
                    intrinsicSensorHeight > 0.0
                ) {
                    MainActivity.fieldOfView(
                        intrinsicSensorHeight,
                        intrinsicCalibration[1].toDouble(),
                    )
                } else {
                    0.0
                }
                // The intrinsic values are used only when both axes pass isValidFov. If either
                // fails, both axes fall back to the physical calculation, so the two sources are
                // never mixed.
                val usesIntrinsicCalibration =
                    MainActivity.isValidFov(intrinsicHorizontal) &&
                        MainActivity.isValidFov(intrinsicVertical)
                val physicalWidth = physicalSize?.width?.toDouble() ?: 0.0
                val physicalHeight = physicalSize?.height?.toDouble() ?: 0.0
                val focalMm = focalLength ?: 0.0
                // The physical fallback needs width, height and focal length all above zero;
                // otherwise the axis is null. For example, a physical sensor size with no usable
                // focal length gives null for both axes.
                val horizontal = when {
                    usesIntrinsicCalibration -> intrinsicHorizontal
                    physicalWidth <= 0 || physicalHeight <= 0 || focalMm <= 0 -> null
                    else -> MainActivity.fieldOfView(physicalWidth, focalMm)
                }
                val vertical = when {
                    usesIntrinsicCalibration -> intrinsicVertical
                    physicalWidth <= 0 || physicalHeight <= 0 || focalMm <= 0 -> null
                    else -> MainActivity.fieldOfView(physicalHeight, focalMm)
                }
                // The final isValidFov check also applies to the physical values, so a calculation
                // that gives an out-of-range angle still leads to null.
                if (horizontal == null || vertical == null ||
                    !MainActivity.isValidFov(horizontal) || !MainActivity.isValidFov(vertical)
                ) {
                    null
                } else {
                    // Diagonal field of view from the half-angle tangents of both axes.
                    val normalizedHorizontal = tan(horizontal * Math.PI / 360.0)
                    // The angles are treated as degrees: multiplying by π/360 gives half the angle
                    // in radians before the tangent is taken.
                    val normalizedVertical = tan(vertical * Math.PI / 360.0)
                    // The half-angle tangents are combined like the sides of a right triangle and
                    // converted back to a full angle in degrees. For example, 60° and 45° give tan
                    // 30° ≈ 0.5774 and tan 22.5° ≈ 0.4142. The root of their squared sum is ≈
                    // 0.7106, whose arctangent is ≈ 35.4°, so the diagonal is ≈ 70.8°.
                    val diagonal =
                        atan(sqrt(normalizedHorizontal * normalizedHorizontal + normalizedVertical * normalizedVertical)) *
                            2.0 * 180.0 / Math.PI
                    // Values that are only reported for information, such as focal length,
                    // physical size and the raw calibration list, can be null even when the field
                    // of view came from intrinsic calibration. Flutter has to allow for that.
                    mapOf(
                        "cameraName" to cameraId,
                        "source" to if (usesIntrinsicCalibration) {
                            "android_camera2_intrinsic"
                        } else {
                            "android_camera2_physical"
                        },
                        "horizontalFovDegrees" to horizontal,
                        "verticalFovDegrees" to vertical,
                        "diagonalFovDegrees" to diagonal,
                        "focalLengthMm" to focalLength,
                        "sensorPhysicalWidthMm" to physicalSize?.width?.toDouble(),
                        "sensorPhysicalHeightMm" to physicalSize?.height?.toDouble(),
                        "intrinsicCalibration" to intrinsicCalibration?.map { it.toDouble() },
                    )
                }
            }
        } catch (error: Throwable) {
            // Any failure while reading characteristics is logged and handled the same as having
            // no data, so Flutter receives null instead of an error.
            Log.w("MainActivity", "Camera intrinsics unavailable", error)
            null
        }
        // The result is sent as success even when it is null, so Flutter must treat null as "no
        // field-of-view data".
        result.success(map)
    }
}
