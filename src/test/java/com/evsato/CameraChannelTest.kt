package com.evsato

import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.SizeF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class CameraChannelTest {
    private val activity = launchMainActivity().get()
    private val cameras = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    private fun addCamera(id: String, facing: Int, setup: (CameraCharacteristics) -> Unit = {}) {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
        setup(characteristics)
        shadowOf(cameras).addCamera(id, characteristics)
    }

    private fun physical(characteristics: CameraCharacteristics) {
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(4f))
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(6.4f, 4.8f))
    }

    private fun get(cameraName: String? = null) = activity.call(4, "get", mapOf("cameraName" to cameraName)).value as Map<*, *>?

    @Test
    fun physicalSizeAndFocalLengthGiveTheAngles() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, ::physical)
        val fov = get()!!
        assertEquals("android_camera2_physical", fov["source"])
        assertEquals("0", fov["cameraName"])
        assertEquals(Math.toDegrees(2 * Math.atan(0.8)), fov["horizontalFovDegrees"] as Double, 1e-4)
        assertEquals(Math.toDegrees(2 * Math.atan(0.6)), fov["verticalFovDegrees"] as Double, 1e-4)
        assertEquals(Math.toDegrees(2 * Math.atan(1.0)), fov["diagonalFovDegrees"] as Double, 1e-4)
    }

    @Test
    fun intrinsicCalibrationWinsOverThePhysicalSize() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK) {
            physical(it)
            shadowOf(it).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
            shadowOf(it).set(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION, floatArrayOf(3000f, 3000f, 2000f, 1500f, 0f))
        }
        val fov = get()!!
        assertEquals("android_camera2_intrinsic", fov["source"])
        assertEquals(Math.toDegrees(2 * Math.atan(4000.0 / 6000.0)), fov["horizontalFovDegrees"] as Double, 1e-4)
        assertEquals(Math.toDegrees(2 * Math.atan(0.5)), fov["verticalFovDegrees"] as Double, 1e-4)
    }

    @Test
    fun noCameraOrNoFocalLengthGivesNull() {
        assertNull(get())
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK) {
            shadowOf(it).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(6.4f, 4.8f))
        }
        assertNull(get())
    }

    @Test
    fun cameraLookupPrefersTheRequestedThenBackFacingThenFirst() {
        assertNull(MainActivity.findCameraId(cameras, null))
        addCamera("0", CameraCharacteristics.LENS_FACING_FRONT)
        assertEquals("0", MainActivity.findCameraId(cameras, "9"))
        addCamera("1", CameraCharacteristics.LENS_FACING_BACK)
        assertEquals("1", MainActivity.findCameraId(cameras, null))
        assertEquals("0", MainActivity.findCameraId(cameras, "0"))
    }

    @Test
    fun validAnglesLieStrictlyBetweenZeroAndHalfATurn() {
        assertTrue(MainActivity.isValidFov(179.9))
        assertFalse(MainActivity.isValidFov(180.0))
        assertFalse(MainActivity.isValidFov(0.0))
        assertFalse(MainActivity.isValidFov(Double.NaN))
    }
}
