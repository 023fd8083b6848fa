/*
 * Packs many unrelated behaviours into one class: an integer kind, chosen by the constructor,
 * decides how the callback methods behave, and two untyped slots, payload and extra, hold the
 * objects each behaviour works on. Each constructor sets a kind and fills the slots. Each method
 * casts the slots to the types it needs, so calling a method on an instance built for another kind
 * fails with a cast error. The behaviours cover camera stream-spec resolution and use-case attach
 * state, video-encoder setup and audio-buffer callbacks for recording, audio settings, caption
 * tracks, extension extractor loading, work-database preference access, and constraint XML and
 * anchor serialisation. A shared instance of kind 0 is created lazily, and release empties both
 * slots.
 */
package app.dispatch2

import camera.video.c1_2
import camera.video.g1_2
import camera.video.j0_2
import camera.video.k0
import camera.video.l0_2
import camera.video.s_2
import camera.video.v_2

import a9.f_2

import android.content.Context
import android.content.res.XmlResourceParser
import android.database.Cursor
import android.graphics.Rect
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.util.Range
import android.util.Rational
import android.util.Size
import android.util.SparseArray
import android.util.Xml
import android.view.Surface

import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk
import androidx.work.impl.WorkDatabase_Impl

import com.google.android.gms.internal.ads.as1
import com.google.android.gms.internal.ads.fa_2
import com.google.android.gms.internal.ads.je0

import d0.c0_2
import d0.d2_2

import app.util.p_2

import dk.d1_2
import dk.j1_2

import e7.e0_2

import f8.b0_2

import h1.g0_2
import h1.h0_2
import h1.x_2
import h1.z_2

import h2.o1_2

import ik.l_2
import ik.r_2

import j0.c3_2
import j0.d0_2
import j0.e_2
import j0.i2_2
import j0.j2_2
import j0.m2_2
import j0.n_2
import j0.o_2
import j0.p2_2
import j0.r2_2
import j0.s2_2
import j0.u0_2
import j0.w2_2
import j0.w_2
import j0.z2_2

import j7.h_2

import java.io.IOException
import java.lang.reflect.Constructor
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ShortBuffer
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import k1.a0_2

import l0.q_2

import o0.j_2

import oj.u_2

import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException

import sg.i_2

import w.p0_2
import w.s0_2
import w.w1_2

import wg.g_2

import z9.k

/**
 * Shared callback holder; [kind] selects the behaviour, [payload] and [extra] carry the
 * objects that behaviour works on.
 */
class TaskDispatcher(
    @JvmField var kind: Int,
    @JvmField var payload: Any?,
    @JvmField var extra: Any?
) : n0.c_2,
    z5.c_2,
    g0_2,
    g_2,
    nf.a_2,
    r_2,
    j7.g_2,
    fe.b_2 {

    /**
     * Holds the lazily created shared instance and a helper that passes an anchor to applyAnchor
     * with the margin masked out when needed.
     */
    companion object {
        /**
         * Volatile is needed for the double-checked locking below, so a thread that skips the lock
         * still sees a fully built instance.
         */
        @Volatile
        @JvmField
        var instance: TaskDispatcher? = null

        /**
         * The unsynchronized check is the fast path once the instance exists. The second check
         * inside the lock stops two racing threads from each building one. The instance has kind
         * 0, so the kind constructor gives it a main-looper Handler as payload.
         */
        @JvmStatic
        fun getInstance(): TaskDispatcher {
            if (instance == null) {
                synchronized(TaskDispatcher::class.java) {
                    if (instance == null) {
                        instance = TaskDispatcher(0)
                    }
                }
            }
            return instance!!
        }

        /**
         * Bit 2 of mask replaces the margin with 0, and the gone margin is always 0. For example,
         * mask 2 with margin 8 calls applyAnchor(anchor, 0, 0), while mask 1 passes 8 through.
         */
        @JvmStatic
        fun applyAnchorOffset(
            impl: TaskDispatcher,
            anchor: b5.d_2,
            margin: Float,
            mask: Int
        ) {
            impl.applyAnchor(
                anchor,
                if ((mask and 2) != 0) 0f else margin,
                0f
            )
        }
    }

    /**
     * Passes the list through hl.a_2.Y and hands the result to the u_2 held in payload.
     */
    override fun F(list: l_2) {
        val completedList = hl.a_2.Y(list)
        (this.payload as u_2).f(completedList)
        return
    }

    /**
     * Needs the kind 17 layout: extra holds the application context and payload holds the f_2
     * factory, whose a() result goes into the new j7.l_2.
     */
    override fun a(): h_2 {
        return j7.l_2(
            this.extra as Context,
            (this.payload as f_2).a()
        )
    }

    /**
     * Needs the kind 14 layout, where extra is the ig.h_2 built from a context. The returned
     * future is a new i_2 that the sg.h_2 listener is given together with gf.f_2(this, 9) and the
     * sg.g_2.a executor. The listener is registered on the source before k() is called on it.
     */
    override fun b(): i_2 {
        val source: i_2 = (this.extra as ig.h_2).b()
        val functionFuture = gf.f_2(this, 9)
        val executor = sg.g_2.a
        val wrapFuture = i_2()
        val listener = sg.h_2(
            executor,
            functionFuture,
            wrapFuture,
            1
        )
        source.b.q(listener)
        source.k()
        return wrapFuture
    }

    /**
     * Needs payload to be a p0_2 whose b map is keyed by camera id, and extra to be an s0_2, as
     * the kind 29 constructor sets. Attached use cases keep their existing stream specs. New use
     * cases get specs from the camera's w1_2 combination list, which also sees the attached
     * surfaces and may return new specs for them. The result pairs the merged specs with the
     * maximum supported frame rate, which is Int.MAX_VALUE when there are no new use cases.
     */
    fun resolveStreamSpecs(
        cameraMode: Int,
        cameraInfoInternal: d0_2,
        newUseCases: ArrayList<*>,
        attachedUseCases: ArrayList<*>,
        cameraConfig: w_2,
        targetFrameRate: Range<*>,
        strictCheck: Boolean
    ): j_2 {
        val attachedSurfaces = ArrayList<Any?>()
        val cameraId: String = cameraInfoInternal.d()
        val attachedStreamSpecs = LinkedHashMap<Any?, Any?>()
        val surfaceToUseCase = LinkedHashMap<Any?, Any?>()
        // Every attached use case must already have a stream spec and a resolution; either missing
        // throws IllegalArgumentException.
        for (item in attachedUseCases) {
            val useCase = item as d2_2
            val streamSpec: n_2 = useCase.i
                ?: throw IllegalArgumentException("Attached stream spec cannot be null for already attached use cases.")
            // The payload is checked on every pass; a null payload throws IllegalStateException as
            // soon as any attached use case exists.
            val supportedCombinations = (this.payload as p0_2?)
                ?: throw IllegalStateException("Required value was null.")
            val imageFormat = useCase.h.k()
            val resolution: Size = useCase.d()
                ?: throw IllegalArgumentException("Attached surface resolution cannot be null for already attached use cases.")
            val inputFormat: m2_2 = useCase.h.t()
            val combinationList = supportedCombinations.b.get(cameraId) as w1_2?
            z5.d_2.a("No such camera id in supported combination list: $cameraId", combinationList != null)
            // When the camera id has no entry, the !! here throws NullPointerException.
            val sizeDefinition: o_2 = combinationList!!.l(imageFormat)
            // The surface config is built from format, resolution, size definition, camera mode
            // and input format, using the capture-session tables.
            val surfaceConfig: r2_2 = ig.f_2.K(
                imageFormat,
                resolution,
                sizeDefinition,
                cameraMode,
                p2_2.CAPTURE_SESSION_TABLES,
                inputFormat
            )
            val surfaceFormat = useCase.h.k()
            val surfaceSize: Size = useCase.d()!!
            val streamSpecRange: c0_2 = streamSpec.c
            val captureTypes = x0.d_2.K(useCase)
            val streamOptions: u0_2? = streamSpec.f
            // These three config reads fall back to 0, n_2.h and false; only the range read must
            // produce a non-null value.
            val configInt = useCase.h.h(z2_2.x, 0) as Int
            val configRange = useCase.h.h(z2_2.y, n_2.h) as Range<*>?
                ?: throw IllegalArgumentException("Required value was null.")
            val configFlag = useCase.h.h(z2_2.z, false) as Boolean
            val attachedSurface = e_2(
                surfaceConfig,
                surfaceFormat,
                surfaceSize,
                streamSpecRange,
                captureTypes,
                streamOptions,
                configInt,
                configRange,
                configFlag
            )
            attachedSurfaces.add(attachedSurface)
            // The surface-to-use-case map lets specs that come back keyed by surface be assigned
            // to their use case below.
            surfaceToUseCase[attachedSurface] = useCase
            // Records the current spec so attached use cases that the resolver does not return a
            // new spec for still keep theirs.
            attachedStreamSpecs[useCase] = streamSpec
        }
        // Computes a spec pair for each new use case from the camera config's c3_2 option (default
        // c3_2.a), the s0_2 in extra and the target frame rate; the loop below reads a and b from
        // each pair.
        val useCaseSpecs = o0.f_2.v(
            newUseCases,
            cameraConfig.h(w_2.a, c3_2.a) as c3_2,
            this.extra as s0_2,
            targetFrameRate
        )
        val newCameraId: String = cameraInfoInternal.d()
        val resolvedSpecs = LinkedHashMap<Any?, Any?>()
        val maxSupportedFrameRate: Int
        if (!newUseCases.isEmpty()) {
            val configToUseCase = LinkedHashMap<Any?, Any?>()
            val configToSurfaces = LinkedHashMap<Any?, Any?>()
            var sensorRect: Rect? = null
            // A NullPointerException from e() is swallowed, and resolution continues with a null
            // sensor size.
            try {
                sensorRect = cameraInfoInternal.e()
            } catch (e: NullPointerException) {
                // No sensor rect available; resolve without a sensor size.
            }
            val sensorSize: Size? = if (sensorRect != null) q_2.g(sensorRect) else null
            val surfaceResolver = je0(cameraInfoInternal, sensorSize)
            var hasModeTwoConfig = false
            // Every new use case must have an entry in useCaseSpecs, otherwise
            // IllegalArgumentException is thrown. Each resulting config is mapped both to its use
            // case and to its resolved surfaces.
            for (item in newUseCases) {
                val useCase = item as d2_2
                val specPair = useCaseSpecs.get(useCase) as o0.e_2?
                    ?: throw IllegalArgumentException("Required value was null.")
                val useCaseConfig: z2_2 = useCase.p(cameraInfoInternal, specPair.a, specPair.b)
                configToUseCase[useCaseConfig] = useCase
                configToSurfaces[useCaseConfig] = surfaceResolver.c(useCaseConfig)
                // The flag becomes true if any single config's o() returns 2; it is then passed to
                // the combination lookup.
                if (useCaseConfig.o() == 2) {
                    hasModeTwoConfig = true
                }
            }
            val supportedCombinations = (this.payload as p0_2?)
                ?: throw IllegalStateException("Required value was null.")
            // Taken from the LinkedHashMap keys, so the list keeps the order in which attached use
            // cases were visited.
            val attachedSurfaceList = ArrayList<Any?>(surfaceToUseCase.keys)
            var hasFlaggedUseCase = false
            // Stops at the first new use case for which o0.f_2.z returns true.
            for (item in newUseCases) {
                if (o0.f_2.z(item as d2_2)) {
                    hasFlaggedUseCase = true
                    break
                }
            }
            z5.d_2.a("No new use cases to be bound.", !configToSurfaces.isEmpty())
            val combinationList = supportedCombinations.b.get(newCameraId) as w1_2?
            z5.d_2.a("No such camera id in supported combination list: $newCameraId", combinationList != null)
            val result: s2_2 = combinationList!!.j(
                cameraMode,
                attachedSurfaceList,
                configToSurfaces,
                hasModeTwoConfig,
                hasFlaggedUseCase,
                strictCheck
            )
            val newSpecs = result.a
            val attachedSpecs = result.b
            maxSupportedFrameRate = result.c
            // Every new config must have a spec in the result; a missing one throws
            // IllegalArgumentException.
            for ((config, newUseCase) in configToUseCase) {
                val spec = newSpecs.get(config)
                    ?: throw IllegalArgumentException("Required value was null.")
                resolvedSpecs[newUseCase] = spec
            }
            // Specs returned for surfaces not built in this call are ignored. Those that match are
            // mapped back to their use case and override the spec recorded in the first loop.
            for ((surface, spec) in attachedSpecs) {
                if (surfaceToUseCase.containsKey(surface)) {
                    val attachedUseCase = surfaceToUseCase.get(surface)
                        ?: throw IllegalArgumentException("Required value was null.")
                    resolvedSpecs[attachedUseCase] = spec
                }
            }
        } else {
            // With nothing new to bind, no lookup happens and the frame-rate bound stays
            // unlimited.
            maxSupportedFrameRate = Int.MAX_VALUE
        }
        val merged = tk.u_2.k0(attachedStreamSpecs, resolvedSpecs)
        return j_2(merged, maxSupportedFrameRate)
    }

    /**
     * Failure callback. Kind 2 handles a video-encoder setup error, kind 7 an audio input-buffer
     * failure, and every other kind a capture request abort.
     */
    override fun d(throwable: Throwable) {
        when (this.kind) {
            2 -> {
                hl.a_2.X("Recorder", "VideoEncoder Setup error: $throwable", throwable)
                val videoEncoderStateCallback = this.payload as j0_2
                var retryCount: Int = videoEncoderStateCallback.e
                // Retries while the count e is below the limit c. For example, with c = 3 the
                // first three failures each schedule a retry after l0_2.u0 milliseconds on the
                // recorder's executor. The fourth failure takes the error path.
                if (retryCount < videoEncoderStateCallback.c) {
                    retryCount++
                    videoEncoderStateCallback.e = retryCount
                    val retryTask = s_2(this, 1)
                    val executor = videoEncoderStateCallback.g.d
                    videoEncoderStateCallback.f = hl.a_2.G().schedule(
                        v_2(0, executor, retryTask),
                        l0_2.u0,
                        TimeUnit.MILLISECONDS
                    )
                } else {
                    val states = videoEncoderStateCallback.g
                    var recording: a1.i_2? = null
                    // The switch on the recorder state runs under the h lock. Ordinals 1 and 2
                    // also take the current recording p so it can be finalized. Ordinal 0 only
                    // records the error. Ordinals 3 to 7 throw AssertionError, and any other
                    // ordinal does nothing.
                    synchronized(states.h) {
                        when (states.l.ordinal) {
                            1, 2 -> {
                                recording = states.p
                                states.p = null
                                states.E(-1)
                                states.D(k0.ERROR)
                            }

                            0 -> {
                                states.E(-1)
                                states.D(k0.ERROR)
                            }

                            3, 4, 5, 6, 7 -> {
                                throw AssertionError(
                                    "Encountered encoder setup error while in unexpected state " + states.l + ": " + throwable
                                )
                            }

                            else -> {}
                        }
                    }
                    // Runs after the lock is released, with 7 as the second argument.
                    recording?.let { states.j(it, 7) }
                }
            }
            7 -> {
                val audioDevice = this.payload as d1.c_2
                // Identity comparison, so failures reported for any object other than the one in l
                // are ignored.
                if (audioDevice.l === this.extra as z_2?) {
                    hl.a_2.p("AudioSource", "Unable to get input buffer, the BufferProvider could be transitioning to INACTIVE state.")
                    // An IllegalStateException is only logged. Any other error goes to callback k
                    // on executor j, but only when both are set.
                    if (throwable !is IllegalStateException) {
                        val audioExecutor: Executor? = audioDevice.j
                        val audioCallback = audioDevice.k
                        if (audioExecutor != null && audioCallback != null) {
                            audioExecutor.execute(v_2(17, audioCallback, throwable))
                        }
                    }
                }
            }
            else -> {
                ig.f_2.g()
                val requestId = this.extra as i0.n_2?
                val request = this.payload as zi.c_2
                // Aborts the request only if its a is still the same object this instance holds in
                // extra. It clears the c link on f, when present, and then clears a.
                if (requestId === request.a as i0.n_2?) {
                    hl.a_2.W("CaptureNode", "request aborted, id=" + (request.a as i0.n_2).a)
                    val tsLink = request.f as p_2?
                    if (tsLink != null) {
                        tsLink.c = null
                    }
                    request.a = null
                }
            }
        }
    }

    /**
     * Passes the payload's e() value through extra's apply_2 and casts the result to Long; g()
     * below does the same with g().
     */
    override fun e(): Long {
        return (this.extra as d1_2).apply_2((this.payload as h1.m_2).e()) as Long
    }

    /**
     * Stores the form in map d under its hashCode, so two forms with equal hash codes replace one
     * another, and then reports success to the extra callback.
     */
    override fun f(consentForm: com.google.android.gms.internal.consent_sdk.l_2) {
        ((this.payload as hb.g_2).b as hk.c_2).d.put(consentForm.hashCode(), consentForm)
        (this.extra as fi.a_2).success(consentForm)
        return
    }

    override fun g(): Long {
        return (this.extra as d1_2).apply_2((this.payload as h1.m_2).g()) as Long
    }

    /**
     * Kind 10 resolves recording audio settings from the a1.b_2 in extra and the Rational in
     * payload; every other kind builds a ke.h_2 from two rk.a_2 providers.
     */
    override fun get(): Any? {
        return when (this.kind) {
            10 -> {
                val audioSpec = this.extra as a1.b_2
                val audioSource: Int = rd.a_2.H(audioSpec)
                val audioFormat: Int = rd.a_2.I(audioSpec)
                var channelCount: Int = audioSpec.e
                // A channel count of -1 means it was not supplied, and 1 channel is used.
                if (channelCount == -1) {
                    hl.a_2.p("DefAudioResolver", "Using fallback AUDIO channel count: 1")
                    channelCount = 1
                } else {
                    hl.a_2.p("DefAudioResolver", "Using supplied AUDIO channel count: $channelCount")
                }
                val sampleRates: Range<*> = audioSpec.d
                val sampleRateConfig: g1.b_2 = rd.a_2.J(
                    sampleRates,
                    if (a1.b_2.g == sampleRates) 44100 else sampleRates.upper as Int,
                    channelCount,
                    audioSource,
                    this.payload as Rational
                )
                val encodeSampleRate = sampleRateConfig.b
                val captureSampleRate = sampleRateConfig.a
                hl.a_2.p("DefAudioResolver", o1_2.o(
                    captureSampleRate,
                    encodeSampleRate,
                    "Using AUDIO sample rate resolved from AudioSpec: Capture sample rate: ",
                    "Hz. Encode sample rate: ",
                    "Hz."
                ))
                // The builder's five fields are first set to -1 and then each is overwritten
                // below, so none stays -1.
                val settingsBuilder = a1.a_2(0)
                val unset: Int = -1
                settingsBuilder.a = unset
                settingsBuilder.b = unset
                settingsBuilder.c = unset
                settingsBuilder.d = unset
                settingsBuilder.e = unset
                settingsBuilder.a = audioSource
                settingsBuilder.e = audioFormat
                settingsBuilder.d = channelCount
                settingsBuilder.b = captureSampleRate
                settingsBuilder.c = encodeSampleRate
                settingsBuilder.l()
            }
            else -> {
                // Both slots must hold rk.a_2. The state comes from the extra provider, and the
                // payload provider itself is passed in.
                val first = ka.p_2(13)
                val second = ka.p_2(12)
                val state = (this.extra as rk.a_2).get() as ke.j_2
                ke.h_2(
                    first,
                    second,
                    ke.a_2.f,
                    state,
                    this.payload as rk.a_2
                )
            }
        }
    }

    /**
     * After this, methods that cast a slot to a nullable type, such as postResult and postEvent,
     * do nothing, while those that cast to a non-null type throw.
     */
    fun release() {
        this.extra = null
        this.payload = null
        return
    }

    /**
     * Needs the kind 25 layout: extra holds the format list, and payload holds an output array of
     * the same size, which this fills index by index.
     */
    fun createCaptionTracks(input: f8.o_2, idGenerator: fa_2) {
        val outputs = this.payload as Array<b0_2?>
        for (trackIndex in outputs.indices) {
            // The generator is advanced with a() and b() before each track, and its d value names
            // the output created with track type 3.
            idGenerator.a()
            idGenerator.b()
            val trackOutput: b0_2 = input.S(idGenerator.d, 3)
            val format = (this.extra as List<*>)[trackIndex] as e7.p_2
            val sampleMimeType: String? = format.m
            // Only the CEA-608 and CEA-708 caption MIME types pass this test, and the result goes
            // to h7.a_2.c with the message.
            val isCaptionMime = "application/cea-608" == sampleMimeType || "application/cea-708" == sampleMimeType
            h7.a_2.c("Invalid closed caption MIME type provided: $sampleMimeType", isCaptionMime)
            var formatId: String? = format.a
            // A format without its own id takes the generator's e value after one more b() call.
            if (formatId == null) {
                idGenerator.b()
                formatId = idGenerator.e
            }
            val formatBuilder = e7.o_2()
            formatBuilder.a = formatId
            formatBuilder.l = e0_2.l(sampleMimeType)
            formatBuilder.e = format.e
            formatBuilder.d = format.d
            formatBuilder.E = format.F
            formatBuilder.o = format.p
            trackOutput.b(
                e7.p_2(formatBuilder)
            )
            outputs[trackIndex] = trackOutput
        }
    }

    /**
     * Posts x_2(29, this, result) to the payload Handler. When the handler is null, as after
     * release, nothing is posted.
     */
    fun postResult(result: as1) {
        synchronized(result) {}
        val handler: Handler? = this.payload as Handler?
        handler?.post(x_2(29, this, result))
    }

    /**
     * Payload maps use-case id to w2_2, as set by the kind 16 constructor. Only entries whose f
     * and e flags are both true add their session config to the state, in map insertion order. The
     * camera string in extra appears only in the log.
     */
    fun buildActiveAttachState(): i2_2 {
        val state = i2_2()
        val useCaseIds = ArrayList<Any?>()
        for (entrySet in (this.payload as LinkedHashMap<*, *>).entries) {
            val attachState = entrySet.value as w2_2
            if (attachState.f && attachState.e) {
                val key = entrySet.key as String
                state.a(attachState.a)
                useCaseIds.add(key)
            }
        }
        hl.a_2.p("UseCaseAttachState", "Active and attached use case: $useCaseIds for camera: " + this.extra as String?)
        return state
    }

    /**
     * Inserts the list at the front of the extra list, so repeated calls keep prepending, then
     * passes the whole list to the u_2 in payload.
     */
    override fun l(list: ArrayList<*>) {
        val completed: ArrayList<Any?> = this.extra as ArrayList<Any?>
        completed.add(0, list)
        (this.payload as u_2).f(completed)
        return
    }

    /**
     * Like buildActiveAttachState, but includes every entry whose e flag is set, whatever f is.
     */
    fun buildAttachState(): i2_2 {
        val state = i2_2()
        val list = ArrayList<Any?>()
        for (entrySet in (this.payload as LinkedHashMap<*, *>).entries) {
            val attachState = entrySet.value as w2_2
            if (attachState.e) {
                state.a(attachState.a)
                list.add(entrySet.key as String)
            }
        }
        hl.a_2.p("UseCaseAttachState", "All use case: $list for camera: " + this.extra as String?)
        return state
    }

    /**
     * Wraps a freshly built list in an unmodifiable view, so later changes to the map are not
     * reflected in the returned collection.
     */
    fun getAttachedSessionConfigs(): Collection<Any?> {
        val configs: ArrayList<Any?> = ArrayList<Any?>()
        for (entrySet in (this.payload as LinkedHashMap<*, *>).entries) {
            if ((entrySet.value as w2_2).e) {
                configs.add((entrySet.value as w2_2).a)
            }
        }
        return Collections.unmodifiableCollection(configs)
    }

    /**
     * Same snapshot rule as getAttachedSessionConfigs, but collects each attached entry's b
     * config.
     */
    fun getAttachedUseCaseConfigs(): Collection<Any?> {
        val configs: ArrayList<Any?> = ArrayList<Any?>()
        for (entrySet in (this.payload as LinkedHashMap<*, *>).entries) {
            if ((entrySet.value as w2_2).e) {
                configs.add((entrySet.value as w2_2).b)
            }
        }
        return Collections.unmodifiableCollection(configs)
    }

    /**
     * Success callback. Kind 2 handles a created video encoder, kind 7 fills an audio input
     * buffer, and every other kind ignores the result.
     */
    override fun onSuccess(result: Any?) {
        when (this.kind) {
            2 -> {
                val encoderCreated = result as h1.l_2?
                hl.a_2.p("Recorder", "VideoEncoder is created. " + encoderCreated)
                // A null encoder is only logged. Otherwise the encoder is installed on the
                // recorder, and a surface is taken from setup only when its b equals 4.
                if (encoderCreated != null) {
                    z5.d_2.g(null, (this.payload as j0_2).g.b0 === this.extra as c1_2?)
                    z5.d_2.g(null, (this.payload as j0_2).g.G == null)
                    val recorder = (this.payload as j0_2).g
                    val setup = this.extra as c1_2
                    val executor = recorder.d
                    val encoder = setup.f as h1.d0_2
                    recorder.G = encoder
                    recorder.k.c((encoder.h as h0_2).g())
                    val mediaFormat: MediaFormat = recorder.G.e
                    if (mediaFormat.containsKey("bitrate")) {
                        mediaFormat.getInteger("bitrate")
                    }
                    val surface: Surface? = if (setup.b != 4) {
                        null
                    } else {
                        setup.g as Surface?
                    }
                    recorder.C = surface
                    recorder.C(surface)
                    val videoEncoderSession = a1.x_2(recorder)
                    setup.i = executor
                    setup.j = videoEncoderSession
                    n0.j_2.a(n0.j_2.f(setup.l as ch.d_2), p_2(1, recorder, setup), executor)
                    var recordingToStart: a1.i_2? = null
                    var recordingToFinalize: a1.i_2? = null
                    var shouldStart = false
                    var paused = false
                    // Under the recorder lock, the state ordinal chooses at most one follow-up.
                    // Ordinal 0 passes k0.IDLING to D. Ordinals 4 and 5 set shouldStart. Ordinals
                    // 1 and 2 pick a recording to finalize when l0_3 is 3, or one to start
                    // otherwise, but only when o is null. Ordinals 3 and 7 throw, ordinal 6 throws
                    // unless i is set, and ordinal 8 only logs.
                    synchronized(recorder.h) {
                        val state = recorder.l.ordinal
                        when (state) {
                            0 -> recorder.D(k0.IDLING)

                            1, 2 -> {
                                paused = state == 2
                                if (recorder.o == null) {
                                    if (recorder.l0_3 == 3) {
                                        recordingToFinalize = recorder.p
                                        recorder.p = null
                                        recorder.y()
                                    } else {
                                        recordingToStart = recorder.q(recorder.l)
                                    }
                                }
                            }

                            3, 7 -> throw AssertionError("Incorrectly invoke onConfigured() in state " + recorder.l)

                            4, 5 -> {
                                paused = state == 5
                                z5.d_2.g(
                                    "Unexpectedly invoke onConfigured() when there's a non-persistent in-progress recording",
                                    recorder.o()
                                )
                                shouldStart = true
                            }

                            6 -> {
                                if (!recorder.i) {
                                    throw AssertionError("Unexpectedly invoke onConfigured() in a STOPPING state when it's not waiting for a new surface.")
                                }
                            }

                            8 -> hl.a_2.s("Recorder", "onConfigured() was invoked when the Recorder had encountered error")

                            else -> {}
                        }
                    }
                    // The follow-up runs after the lock is released. Because the state switch sets
                    // at most one of the three, only one of these branches ever acts.
                    if (shouldStart) {
                        recorder.J(recorder.r, true)
                        recorder.G.m()
                        if (recorder.f0) {
                            val activeRecording = recorder.r
                            activeRecording.e(g1_2(activeRecording.h, recorder.k()), true)
                            recorder.f0 = false
                        }
                        if (paused) {
                            recorder.G.f()
                        }
                    } else if (recordingToStart != null) {
                        recorder.H(recordingToStart, paused)
                    } else if (recordingToFinalize != null) {
                        recorder.j(recordingToFinalize, 4)
                    }
                }
            }
            7 -> {
                val inputBuffer = result as h1.u_2
                val audioDevice = this.payload as d1.c_2
                val isActive: Boolean = audioDevice.i
                val silentStream: d1.n_2 = audioDevice.e
                var activeStream: d1.f_2 = silentStream
                val audioStream: d1.m_2 = audioDevice.d
                // Reads only while i is set and l is the same object as extra; otherwise the
                // buffer is passed back through a() without any read.
                if (isActive && audioDevice.l === this.extra as z_2?) {
                    if (audioDevice.o) {
                        // Periodically retry the real stream while the silent one is in use.
                        z5.d_2.g(null, audioDevice.p > 0L)
                        if (System.nanoTime() - audioDevice.p >= audioDevice.f) {
                            z5.d_2.g(null, audioDevice.o)
                            try {
                                audioStream.c()
                                hl.a_2.p("AudioSource", "Retry start AudioStream succeed")
                                silentStream.a()
                                (silentStream.d as AtomicBoolean).set(false)
                                audioDevice.o = false
                            } catch (e: d1.e_2) {
                                hl.a_2.X("AudioSource", "Retry start AudioStream failed", e)
                                audioDevice.p = System.nanoTime()
                            }
                        }
                    }
                    if (!audioDevice.o) {
                        activeStream = audioStream
                    }
                    // A buffer whose f flag is already set throws IllegalStateException instead of
                    // being read again.
                    if (inputBuffer.f.get()) {
                        throw IllegalStateException("The buffer is submitted or canceled.")
                    }
                    val audioBuffer: ByteBuffer = inputBuffer.c
                    val audioBufferResult: d1.j_2 = activeStream.read(audioBuffer)
                    val readBytes = audioBufferResult.a
                    val timeNs = audioBufferResult.b
                    if (readBytes > 0) {
                        if (audioDevice.r) {
                            // Overwrite the data just read with silence.
                            val scratchWriteBuffer: ByteArray? = audioDevice.s
                            // A new ByteArray holds only zeros, and the scratch array grows to at
                            // least readBytes. put then overwrites the bytes just read, and limit
                            // and position are reset to cover the same span.
                            if (scratchWriteBuffer == null || scratchWriteBuffer.size < readBytes) {
                                audioDevice.s = ByteArray(readBytes)
                            }
                            val originalPosition: Int = audioBuffer.position()
                            audioBuffer.put(audioDevice.s, 0, readBytes)
                            (audioBuffer as Buffer).limit(audioBuffer.position()).position(originalPosition)
                        }
                        val audioExecutor: Executor? = audioDevice.j
                        // Level updates are rate-limited using the read's timeNs against u: at
                        // most one per 200 of those units.
                        if (audioExecutor != null && timeNs - audioDevice.u >= 200L) {
                            audioDevice.u = timeNs
                            val audioCallback = audioDevice.k
                            // Only when v is 2 is the data read as 16-bit samples. The peak
                            // absolute sample is scaled by 32767, so a peak of -16384 gives t ≈
                            // 0.5.
                            if (audioDevice.v == 2) {
                                val shortBuffer: ShortBuffer = audioBuffer.asShortBuffer()
                                var maxAmplitude = 0.0
                                while (shortBuffer.hasRemaining()) {
                                    maxAmplitude = Math.max(maxAmplitude, Math.abs(shortBuffer.get().toInt()).toDouble())
                                }
                                audioDevice.t = maxAmplitude / 32767.0
                                if (audioCallback != null) {
                                    audioExecutor.execute(v_2(20, audioDevice, audioCallback))
                                }
                            }
                        }
                        (audioBuffer as Buffer).limit(audioBuffer.position() + readBytes)
                        inputBuffer.b(TimeUnit.NANOSECONDS.toMicros(timeNs))
                        inputBuffer.c()
                    } else {
                        hl.a_2.W("AudioSource", "Unable to read data from AudioStream.")
                        inputBuffer.a()
                    }
                    // c() runs on the device after every read attempt, whether or not data was
                    // read.
                    audioDevice.c()
                } else {
                    inputBuffer.a()
                }
            }
            else -> {
                return
            }
        }
    }

    /**
     * Needs the kind 9 layout: extra holds the f3.d_2 loader, and payload holds the flag, which
     * also serves as the lock. Once a ClassNotFoundException sets the flag, every later call
     * returns null without trying again. Any other loading error is wrapped in RuntimeException
     * and leaves the flag clear, so the next call tries again.
     */
    fun createExtractor(vararg args: Any?): f8.m_2? {
        val loadFailed = this.payload as AtomicBoolean
        val extension: Constructor<*>? = synchronized(loadFailed) {
            if (!loadFailed.get()) {
                try {
                    (this.extra as f3.d_2).e()
                } catch (e: ClassNotFoundException) {
                    loadFailed.set(true)
                    null
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            } else {
                null
            }
        }
        if (extension == null) {
            return null
        }
        try {
            // The vararg arguments go straight to the constructor. Any failure, including an
            // argument mismatch, is rethrown as IllegalStateException.
            return extension.newInstance(*args) as f8.m_2
        } catch (e: Exception) {
            throw IllegalStateException(
                "Unexpected error creating extractor",
                e
            )
        }
    }

    /**
     * Needs the kind 18 layout, with the database in extra. Returns null when there is no row for
     * the key or its long_value is NULL. The finally block closes the cursor and calls i() on the
     * statement even if reading throws.
     */
    fun getLongPreference(key: String): Long? {
        val database: z9.j_2 = this.extra as WorkDatabase_Impl
        val statement = k.c(1, "SELECT long_value FROM Preference where `key`=?")
        statement.f(1, key)
        database.b()
        val cursor: Cursor = database.g(statement)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            cursor.close()
            statement.i()
        }
    }

    /**
     * h() runs only if e(preference) returns normally, while f() runs in every case, including
     * when e throws.
     */
    fun savePreference(preference: jb.c_2) {
        val database: z9.j_2 = this.extra as WorkDatabase_Impl
        database.b()
        database.c()
        try {
            (this.payload as jb.b_2).e(preference)
            database.h()
            return
        } finally {
            database.f()
        }
    }

    /**
     * An id missing from the map gives false; otherwise the answer is the stored entry's e flag.
     */
    fun isAttached(useCaseId: String): Boolean {
        val states = this.payload as LinkedHashMap<*, *>
        return if (!states.containsKey(useCaseId)) {
            false
        } else {
            (states[useCaseId] as w2_2).e
        }
    }

    override fun toString(): String {
        return when (this.kind) {
            // Lists the first nine values of extra's h array, each followed by a space, then
            // appends extra itself. The kind 6 constructor leaves extra null, and then the loop is
            // skipped.
            6 -> {
                val vector = this.extra as c5.g_2?
                var s: String = "[ "
                if (vector != null) {
                    for (index in 0 until 9) {
                        s = unnamed.f_2.p(s).append(vector.h[index]).append(" ").toString()
                    }
                }
                unnamed.f_2.q(s, "] ").append(vector).toString()
            }
            else -> super.toString()
        }
    }

    /**
     * The anchor's b index maps to a name: -2 keeps "start", -1 gives "end", 0 "left" and 1
     * "right". Any other index logs an error and keeps "start". The anchor id, name, margin and
     * gone margin are stored in the extra state under the payload key. For example, b = 1 with
     * margin 8 from applyAnchorOffset stores [id, "right", 8, 0].
     */
    fun applyAnchor(
        anchor: b5.d_2,
        margin: Float,
        goneMargin: Float
    ) {
        var anchorName = "start"
        when (anchor.b) {
            -2 -> {}
            -1 -> anchorName = "end"
            0 -> anchorName = "left"
            1 -> anchorName = "right"
            else -> Log.e("CCL", "verticalAnchorIndexToAnchorName: Unknown vertical index")
        }
        val array: f5.b_2 = f5.a_2(CharArray(0))
        array.q(f5.i_2.q(anchor.a.toString()))
        array.q(f5.i_2.q(anchorName))
        array.q(f5.e_2(margin))
        array.q(f5.e_2(goneMargin))
        (this.extra as f5.g_2).E(this.payload as String?, array)
        return
    }

    /**
     * Only the first "id" attribute is handled, after which the method returns. With no id
     * attribute nothing is stored. Payload must be the SparseArray that receives the parsed set.
     */
    fun parseConstraintSet(
        context: Context,
        xmlParser: XmlResourceParser
    ) {
        val constraintSet = m5.n_2()
        val attributeCount = xmlParser.attributeCount
        for (attrIndex in 0 until attributeCount) {
            val key: String? = xmlParser.getAttributeName(attrIndex)
            val value: String? = xmlParser.getAttributeValue(attrIndex)
            if (key != null && value != null && "id" == key) {
                // A value containing "/" is resolved by resource name. getIdentifier returns 0,
                // not -1, for an unknown name, so the numeric fallback below runs only for values
                // without "/".
                var id: Int = if (value.contains("/")) {
                    val idName = value.substring(value.indexOf('/') + 1)
                    context.resources.getIdentifier(idName, "id", context.packageName)
                } else {
                    -1
                }
                if (id == -1) {
                    // The first character is dropped and the rest parsed as a number; a
                    // one-character value logs an error and leaves the key at -1.
                    if (value.length > 1) {
                        id = Integer.parseInt(value.substring(1))
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id")
                    }
                }
                try {
                    var eventType = xmlParser.eventType
                    var constraint: m5.i_2? = null
                    // The event codes follow XmlPullParser: 0 starts the document, 1 ends it, 2 is
                    // a start tag and 3 an end tag. Constraint, Guideline, Barrier and
                    // ConstraintOverride open a new entry. Layout, Motion, PropertySet, Transform
                    // and the custom tags need an open entry and otherwise throw with the line
                    // number.
                    parse@ while (eventType != 1) {
                        when (eventType) {
                            0 -> xmlParser.name
                            2 -> when (xmlParser.name) {
                                "Layout" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + xmlParser.lineNumber)
                                    }
                                    constraint.d.a(context, Xml.asAttributeSet(xmlParser))
                                }
                                "Motion" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + xmlParser.lineNumber)
                                    }
                                    constraint.c.a(context, Xml.asAttributeSet(xmlParser))
                                }
                                "ConstraintOverride" -> constraint = m5.n_2.c(context, Xml.asAttributeSet(xmlParser), true)
                                "PropertySet" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + xmlParser.lineNumber)
                                    }
                                    constraint.b.a(context, Xml.asAttributeSet(xmlParser))
                                }
                                "Transform" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + xmlParser.lineNumber)
                                    }
                                    constraint.e.a(context, Xml.asAttributeSet(xmlParser))
                                }
                                "Guideline" -> {
                                    constraint = m5.n_2.c(context, Xml.asAttributeSet(xmlParser), false)
                                    constraint.d.a = true
                                }
                                "Barrier" -> {
                                    constraint = m5.n_2.c(context, Xml.asAttributeSet(xmlParser), false)
                                    constraint.d.h0 = 1
                                }
                                "Constraint" -> constraint = m5.n_2.c(context, Xml.asAttributeSet(xmlParser), false)
                                "CustomMethod", "CustomAttribute" -> {
                                    if (constraint == null) {
                                        throw RuntimeException("XML parser error must be within a Constraint " + xmlParser.lineNumber)
                                    }
                                    m5.b_2.a(context, xmlParser, constraint.f)
                                }
                            }
                            3 -> when (xmlParser.name.lowercase(Locale.ROOT)) {
                                "guideline", "constraint", "constraintoverride" -> {
                                    // Commits the open entry under its a id and clears it; an end
                                    // tag with no open entry throws through !!. A constraintset
                                    // end tag stops the scan.
                                    constraintSet.c.put(constraint!!.a, constraint)
                                    constraint = null
                                }
                                "constraintset" -> break@parse
                            }
                        }
                        eventType = xmlParser.next()
                    }
                } catch (e: XmlPullParserException) {
                    Log.e("ConstraintSet", "Error parsing XML resource", e)
                } catch (e: IOException) {
                    Log.e("ConstraintSet", "Error parsing XML resource", e)
                }
                (this.payload as SparseArray<Any?>).put(id, constraintSet)
                return
            }
        }
    }

    /**
     * Posts v_2(5, this, event) to the payload Handler only when the extra listener is non-null.
     */
    fun postEvent(event: ig.e_2) {
        val eventListener: com.revenuecat.purchases.ui.revenuecatui.helpers.a_2? = this.extra as com.revenuecat.purchases.ui.revenuecatui.helpers.a_2?
        eventListener?.let {
            (this.payload as Handler).post(v_2(5, this, event))
        }
        return
    }

    fun updateUseCaseState(
        useCaseId: String,
        sessionConfig: j2_2,
        useCaseConfig: z2_2,
        streamSpec: n_2,
        captureTypes: List<*>
    ) {
        // Unknown ids are ignored rather than inserted.
        if (!(this.payload as LinkedHashMap<String, w2_2>).containsKey(useCaseId)) {
            return
        }
        val newInfo = w2_2(sessionConfig, useCaseConfig, streamSpec, captureTypes)
        val oldInfo = (this.payload as LinkedHashMap<String, w2_2>)[useCaseId]!!
        // Carries the old e and f flags into the new entry, so replacing the configs does not
        // change whether the use case counts as attached or active.
        newInfo.e = oldInfo.e
        newInfo.f = oldInfo.f
        (this.payload as LinkedHashMap<String, w2_2>)[useCaseId] = newInfo
        return
    }

    /**
     * Returns normally only when nothing is stored under the key, or when the stored a0_2 has a b
     * count of 0. A value of another type, or a non-empty a0_2, always throws.
     */
    fun validateMultiValueMap(key: l2.d1_2) {
        val stored = (this.payload as k1.g0_2).g(key)
        if (stored != null) {
            if (stored !is a0_2) {
                throw ClassCastException()
            }
            val values = stored.a
            if (stored.b > 0) {
                // The stored value can never be read back as the expected type.
                if (values[0] == null) {
                    throw NullPointerException("null cannot be cast to non-null type V of androidx.compose.runtime.collection.MultiValueMap")
                }
                throw ClassCastException()
            }
        }
    }

    /**
     * The boolean only picks this overload. The arguments are stored in their named slots even
     * though extra comes before payload here.
     */
    constructor(kind: Int, extra: Any?, payload: Any?, extraFirst: Boolean) : this(kind, payload, extra)

    /**
     * The boolean only picks this overload; both slots stay null.
     */
    constructor(kind: Int, marker: Boolean) : this(kind, null, null)

    /**
     * Kind 14: extra holds an ig.h_2 for the context, and payload holds the single ig.e_2, created
     * once under its class lock from the application context.
     */
    constructor(context: Context) : this(14, null, null) {
        this.extra = ig.h_2(context, tf.f_2.b)
        this.payload = synchronized(ig.e_2::class.java) {
            if (ig.e_2.e == null) {
                ig.e_2.e = ig.e_2(context.applicationContext)
            }
            ig.e_2.e
        }
    }

    /**
     * Kind 23 gets two separate k1.g0_2 objects, and kind 27 an l2.b0_2 in extra. Every other
     * kind, including 0 for the shared instance, gets a main-looper Handler used by postResult and
     * postEvent.
     */
    constructor(kind: Int) : this(kind, null, null) {
        when (kind) {
            23 -> {
                this.extra = k1.g0_2()
                this.payload = k1.g0_2()
            }
            27 -> this.extra = l2.b0_2.u(false)
            else -> this.payload = Handler(Looper.getMainLooper())
        }
    }

    /**
     * Kind 18: the database goes in extra, and payload holds a jb.b_2 built on the same database,
     * used by savePreference.
     */
    constructor(database: WorkDatabase_Impl) : this(18, null, database) {
        this.payload = jb.b_2(database, 1)
    }

    constructor(source: c5.f_2) : this(6, source, null)

    /**
     * Kind 25: the output array is sized to the formats, and createCaptionTracks fills it.
     */
    constructor(formats: List<*>) : this(25, null, formats) {
        this.payload = arrayOfNulls<b0_2>(formats.size)
    }

    /**
     * Kind 19: a null keysetName throws IllegalArgumentException. A null file name selects the
     * default shared preferences; otherwise the named file is used. Extra holds an editor on the
     * chosen preferences.
     */
    constructor(context: Context, keysetName: String?, prefFileName: String?) : this(19, null, null) {
        if (keysetName == null) {
            throw IllegalArgumentException("keysetName cannot be null")
        }
        this.payload = keysetName
        val applicationContext = context.applicationContext
        if (prefFileName == null) {
            this.extra = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        } else {
            this.extra = applicationContext.getSharedPreferences(prefFileName, 0).edit()
        }
    }

    /**
     * Kind 16 sets up the attach-state layout: an empty id map, with the string kept for logging.
     * Kind 20 parses JSON, and invalid text throws from JSONObject. A missing "products" array
     * gives an empty list, and entries that are not objects are skipped. Any other kind looks up
     * the output-size quirk, which may be null.
     */
    constructor(source: String, kind: Int) : this(kind, null, null) {
        when (kind) {
            16 -> {
                this.payload = LinkedHashMap<Any?, Any?>()
                this.extra = source
            }
            20 -> {
                val json = JSONObject(source)
                this.extra = json
                val array: JSONArray? = json.optJSONArray("products")
                val products = ArrayList<Any?>()
                if (array != null) {
                    for (index in 0 until array.length()) {
                        val item = array.optJSONObject(index)
                        if (item != null) {
                            products.add(kc.e0_2(item))
                        }
                    }
                }
                this.payload = products
            }
            else -> {
                this.extra = z.a_2.a.h(ExtraSupportedOutputSizeQuirk::class.java) as ExtraSupportedOutputSizeQuirk?
                this.payload = a0.b_2(source, 0)
            }
        }
    }

    /**
     * Kind 5 uses the same index-to-name mapping as applyAnchor. The name becomes the payload key
     * under which applyAnchor stores its values.
     */
    constructor(index: Int, state: f5.g_2) : this(5, null, state) {
        var anchorName = "start"
        when (index) {
            -2 -> {}
            -1 -> anchorName = "end"
            0 -> anchorName = "left"
            1 -> anchorName = "right"
            else -> Log.e("CCL", "verticalAnchorIndexToAnchorName: Unknown vertical index")
        }
        this.payload = anchorName
    }

    /**
     * Kind 17, as read by a().
     */
    constructor(context: Context, factory: f_2) : this(17, null, context.applicationContext) {
        this.payload = factory
    }

    /**
     * Kind 29 for resolveStreamSpecs. Payload starts null and must be set to a p0_2 before that
     * call, or it throws IllegalStateException.
     */
    constructor(specs: s0_2) : this(29, null, specs)

    /**
     * Runs the kind 27 setup first, then replaces payload with an l2.b0_2 built from the initial
     * value.
     */
    constructor(initial: Any?) : this(27) {
        this.payload = l2.b0_2.u(initial)
        l2.b0_2.u(initial)
    }

    /**
     * Kind 9: the flag starts false, so the first createExtractor call tries to load the
     * extension.
     */
    constructor(loader: f3.d_2) : this(9, null, loader) {
        this.payload = AtomicBoolean(false)
    }

    /**
     * Kind 8: the source is kept in extra, and payload starts as an empty HashMap.
     */
    constructor(source: j1_2) : this(8, null, source) {
        this.payload = HashMap<Any?, Any?>()
    }
}
