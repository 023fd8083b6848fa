/*
 * Packs thirty kinds of deferred work into one Runnable. A constructor stores an integer kind and
 * up to three untyped arguments. run() then switches on kind, casts the arguments back to the
 * types that branch expects and carries the work out on the calling thread. The branches cover
 * video encoder sessions and codec state, audio stream callbacks, listener registration, WebView
 * client callbacks sent over named message channels, shortcut updates, emoji font loading and an
 * HTTP activation report. Instances share no state with each other, so a caller must pair each
 * kind with arguments of the matching types or the casts fail.
 */
package app.callback

import activation.ActivationReporter
import adapters.FutureAdapter
import analytics.Builder
import audio.AudioRecordingCallbackHolder
import audio.AudioStreamHolder
import audio.RecordingConfigCallback
import audiocompat.AudioRecordCompat
import backends.EncodingBackend
import billing.PurchasesCheck
import bridge.InstanceTracker
import bridge.ShortcutCallback
import browser.WebViewHolder
import camera.ListenerKey
import camera.ResultCallbackHolder
import camera.StartUpRunnable
import camera.SurfaceHolder
import camera.SurfaceHolderBase
import camera.TextEntry
import camera.TimeSource
import channelholders.ResultHolder
import checks.Checks
import collections.ListUtil
import completion.SessionConfiguredCallback
import concurrent.FutureResult
import diagnostics.PigeonErrors
import effects.EncoderCallbackHolder
import effects.ListenerEntry
import emoji.FontProvider
import encoder.EncoderImpl
import encoder.EncoderState
import encoder.ErrorResult
import encoder.ErrorRunnable
import encoder.ListenerEvent
import encoder.ListenerRegistry
import encoder.MessageHolder
import encoder.RecorderState
import encoder.SurfaceOutput
import encoder.SurfaceState
import encoderconfig.DefaultConfigSupplier
import encoderconfig.EncoderConfigResolver
import errors.ErrorInfo
import executors.StreamObserver
import features.WebCallbacks
import features.WebFlags
import fontloading.EmojiLoadCallback
import fontloading.EmojiProcessor
import functions.DeviceIdentifiersCallback
import futurechains.FailedFuture
import futurechains.FutureChains
import futures.CompletionHolder
import guards.StoreGuard
import app.adapter.ListenerWrapper
import logging.DebugLog
import mediasource.TokenHolder
import ordinals.StateOrdinals
import outcome.EmptyValue
import outcome.ResultBox
import pigeonchannels.PigeonChannel
import platformchannels.MessageSink
import playback.PlayerEngine
import playback.SubscriptionHolder
import player.TimelineData
import processing.ProcessorHolder
import quirks.MediaCodecQuirk
import readonly.PurchaseHolder
import readonly.PurchaseUtil
import recorder.CaptureSessionConfig
import recorder.CaptureSessionHolder
import recorder.DeferredTask
import recorder.EncoderSessionInfo
import recorder.SessionFutureResolver
import recorder.SurfaceCallback
import recorder.VideoRecorder
import registries.PairRegistry
import replies.ReplyCallback
import app.pigeon.codec.MessageDecoder
import scheduler.SessionBinding
import scheduling.ScheduleCallback
import shortcutcompat.ShortcutHelper
import app.holder.SlotHolder
import startup.StartUpAction
import statenames.StateNames
import suppliers.ProfileConfigSupplier
import surface.DynamicRangeSpec
import surface.EmojiCallback
import surface.SurfaceRequestHolder
import threads.ThreadUtil
import transport.EmojiLoader
import transport.EventHolder
import transport.EventSink
import verification.WebViewSetup
import webclient.ClientCertHolder
import webclient.ReplyHandler

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import androidx.fragment.app.f_2
import androidx.fragment.app.i2_2
import androidx.fragment.app.o_2
import androidx.fragment.app.w1_2
import androidx.lifecycle.i0_2

import com.google.android.gms.internal.ads.p10
import com.revenuecat.purchases.`PurchasesOrchestrator$Companion$canMakePayments$2$1`
import com.revenuecat.purchases.google.attribution.GoogleDeviceIdentifiersFetcher
import com.revenuecat.purchases.interfaces.Callback
import com.revenuecat.purchases.paywalls.PaywallAssetWarmer
import com.revenuecat.purchases.paywalls.PaywallAssetWarming
import com.revenuecat.purchases.ui.revenuecatui.components.video.MediaPlayerThreadOwner
import com.revenuecat.purchases.ui.revenuecatui.components.webview.`PaywallWebViewStartUp$requestStartUp$1`

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Logger

import org.json.JSONObject

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Deferred action run on an executor; [kind] selects the action and
 * [first], [second] and [third] hold its arguments.
 */
class TaskRunner : Runnable {
    /**
     * Chosen once at construction and read by run(). Values 0 to 28 have their own branch. Any
     * other value, including 29 from the ProcessorHolder constructor, takes the final branch.
     */
    @JvmField val kind: Int
    /**
     * The three arguments are stored untyped. Their order and types must match the chosen branch's
     * casts; for example, kind 11 expects a RecorderState, a String and a Throwable.
     */
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: Any?
    @JvmField var callback: ScheduleCallback? = null

    /**
     * Builds a kind 11 task that reports message and error to state.
     */
    constructor(state: RecorderState, errorCode: Int, message: String, error: Throwable) {
        kind = 11
        first = state
        second = message
        third = error
    }

    /**
     * Only constructor that sets callback, which the kind 15 branch dereferences with !!. Note
     * that second holds the request and third holds the event sink, matching that branch's casts.
     */
    constructor(binding: SessionBinding, request: EventHolder, callback: ScheduleCallback, event: EventSink) {
        kind = 15
        first = binding
        second = request
        third = event
        this.callback = callback
    }

    /**
     * General form: the caller picks kind and supplies arguments in the order and types that
     * branch casts. The callback field stays null.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Builds a kind 26 task that initializes the holder's processor for dynamicRange and settles
     * completion.
     */
    constructor(holder: EncoderCallbackHolder, dynamicRange: DynamicRangeSpec, completion: CompletionHolder) {
        kind = 26
        first = holder
        second = dynamicRange
        third = completion
    }

    /**
     * Kind 29 has no case of its own, so this task runs the final branch of run().
     */
    constructor(holder: ProcessorHolder, dynamicRange: DynamicRangeSpec, completion: CompletionHolder) {
        kind = 29
        first = holder
        second = dynamicRange
        third = completion
    }

    /**
     * Runs the selected branch on the current thread. Exceptions escape run() except where a
     * branch wraps its work in a try block.
     */
    override fun run() {
        when (kind) {
            // Drops the finished handle from the monitor's pending list; the listener is only
            // logged. remove() deletes the first equal element, so an absent handle changes
            // nothing.
            0 -> {
                val monitor = first as RequestMonitor
                val listener = second as RequestListener?
                val handle = third as FutureResult?
                Log.d("RequestMonitor", "RequestListener $listener done $monitor")
                (monitor.pendingRequests as MutableList<Any?>).remove(handle)
            }
            // Configures a new encoder session for a surface request. It first decides whether to
            // ignore the request, then builds a session and resolves the encoder config. After
            // patching the data space when needed, it installs the session on the recorder.
            1 -> {
                val holder = first as CaptureSessionHolder
                val surfaceRequest = second as SurfaceRequestHolder
                val timeSource = third as TimeSource

                // The request is skipped when already serviced or when the current session keeps it
                // for a persistent in-progress recording.
                var ignore = surfaceRequest.isServiced()
                // Session ordinals 0, 2 and 4 always take the request. For ordinals 1 and 3, the
                // request is ignored only when the current session holds this very request
                // (identity check) and hasPersistentRecording() is false. Any other ordinal
                // throws.
                if (!ignore) {
                    val currentSession = holder.recorder.encoderSession
                    ignore = when (StateOrdinals.ordinal(currentSession.state)) {
                        0, 2, 4 -> false
                        1, 3 -> currentSession.surfaceRequest === surfaceRequest && !holder.recorder.hasPersistentRecording()
                        else -> throw IllegalStateException("State " + StateNames.name(currentSession.state) + " is not handled")
                    }
                }
                // An ignored request is logged and the method returns before any session, config
                // or recorder field is touched.
                if (ignore) {
                    DebugLog.warn("Recorder", "Ignore the SurfaceRequest $surfaceRequest isServiced: ${surfaceRequest.isServiced()} VideoEncoderSession: ${holder.recorder.encoderSession} has been configured with a persistent in-progress recording.")
                    return
                }

                val recorder = holder.recorder
                // The new session shares the recorder's encoder factory and both executors. Its
                // state is checked below before configuration.
                val newEncoderSession = EncoderSessionInfo(recorder.encoderFactory, recorder.sequentialExecutor, recorder.executor)
                val surfaceConfig = VideoRecorder.currentValue(holder.recorder.mediaSpecSource) as CaptureSessionConfig
                val dynamicRange = surfaceRequest.dynamicRange
                // Resolves the mime type and an optional profile from the current media spec, the
                // capabilities and the request's dynamic range. A non-null profile selects
                // ProfileConfigSupplier; otherwise the default supplier is used.
                val outputState = EncoderConfigResolver.resolve(surfaceConfig, holder.recorder.videoCapabilities, dynamicRange)
                val videoSpec = surfaceConfig.videoSpec
                val resolution = surfaceRequest.resolution
                val expectedFrameRate = surfaceRequest.expectedFrameRate
                val profile = outputState.profile

                var outputSurface = (if (profile != null) {
                    ProfileConfigSupplier(outputState.mimeType, timeSource, videoSpec, resolution, profile, dynamicRange, expectedFrameRate, 3).get()
                } else {
                    DefaultConfigSupplier(outputState.mimeType, timeSource, videoSpec, resolution, dynamicRange, expectedFrameRate).get()
                }) as SurfaceOutput

                val workaroundEnabled = holder.recorder.dataSpaceWorkaroundEnabled
                // The data space is patched only when the config's value equals
                // SurfaceState.unspecified, the recorder flag is on and the quirk is registered.
                // In every other case the supplier's config is used as is.
                if (outputSurface.dataSpace == SurfaceState.unspecified) {
                    val dataspaceQuirk = MediaCodecQuirk.instance.get(MediaCodecDefaultDataSpaceQuirk::class.java) as MediaCodecDefaultDataSpaceQuirk?
                    if (workaroundEnabled && dataspaceQuirk != null) {
                        val fallback = SurfaceState.fallback
                        // Every field of the config is copied into the builder. The final
                        // assignment then replaces the copied data space with
                        // SurfaceState.fallback, so the rebuilt config differs only in that value.
                        val builder = p10().apply {
                            b = outputSurface.mimeType
                            c = outputSurface.profile
                            d = outputSurface.inputTimebase
                            e = outputSurface.resolution
                            f = outputSurface.colorFormat
                            g = outputSurface.dataSpace
                            h = outputSurface.frameRate
                            i = outputSurface.captureFrameRate
                            j = outputSurface.keyFrameInterval
                            k = outputSurface.bitrate
                            g = fallback
                        }
                        outputSurface = builder.b()
                    }
                }

                // Stored on the recorder before the session is configured, so it holds the final
                // config even when configuration fails.
                holder.recorder.encoderConfig = outputSurface
                // A session whose state ordinal is not 0 gets a failed future and is not
                // configured. Otherwise its state is set to 2 and the request is attached before
                // the ready, released and surface futures are created.
                val result: FutureResult = if (StateOrdinals.ordinal(newEncoderSession.state) != 0) {
                    FailedFuture(IllegalStateException("configure() shouldn't be called in " + StateNames.name(newEncoderSession.state)), 1)
                } else {
                    newEncoderSession.state = 2
                    newEncoderSession.surfaceRequest = surfaceRequest
                    DebugLog.debug("VideoEncoderSession", "Create VideoEncoderSession: $newEncoderSession")
                    newEncoderSession.readyFuture = FutureAdapter.getFuture(SessionFutureResolver(newEncoderSession, 0))
                    newEncoderSession.releasedFuture = FutureAdapter.getFuture(SessionFutureResolver(newEncoderSession, 1))
                    val holderFuture = FutureAdapter.getFuture(DeferredTask(newEncoderSession, surfaceRequest, outputSurface, 0))
                    FutureChains.addCallback(holderFuture, ListenerWrapper(newEncoderSession, 3), newEncoderSession.executor as Executor)
                    FutureChains.nonCancelling(holderFuture)
                }

                val currentRecorder = holder.recorder
                // The new session replaces the recorder's current one before configuration
                // settles. SessionConfiguredCallback is then attached to result on the sequential
                // executor.
                currentRecorder.encoderSession = newEncoderSession
                FutureChains.addCallback(result, SessionConfiguredCallback(2, holder, newEncoderSession), currentRecorder.sequentialExecutor)
            }
            // Must run on the main thread or checkState fails. The cancellation flag is set first.
            // The callback is then removed both from the session's callback list and from the
            // holder's active set.
            2 -> {
                val cancelled = first as AtomicBoolean
                val holder: SurfaceHolderBase = second as SurfaceHolder
                val callback = third as SurfaceCallback
                Checks.checkState("Surface update cancellation should only occur on main thread.", ThreadUtil.isMainThread())
                cancelled.set(true)
                (holder.session.callbacks as ArrayList<Any?>).remove(callback)
                holder.activeCallbacks.remove(callback)
            }
            // Ends the pending view transition of child on parent before op is handed on.
            3 -> {
                val parent = first as ViewGroup
                val child = second as View?
                val op = third as f_2
                parent.endViewTransition(child)
                op.c.a.c(op)
            }
            // Picks holderB's enter transition callback when isPop is true, and holderA's
            // otherwise.
            4 -> {
                val holderA = first as i2_2
                val holderB = second as i2_2
                val state = third as o_2
                val callbackA = holderA.c
                val callbackB = holderB.c
                val isPop = state.o
                w1_2.a
                if (isPop) {
                    callbackB.getEnterTransitionCallback()
                } else {
                    callbackA.getEnterTransitionCallback()
                }
            }
            // Passes the check, the flag and the Boolean callback unchanged to the orchestrator's
            // static helper.
            5 -> {
                val check = first as PurchasesCheck
                val flag = second as AtomicBoolean
                val callback = third as Callback<Boolean>
                `PurchasesOrchestrator$Companion$canMakePayments$2$1`.b(check, flag, callback)
            }
            // Passes the fetcher, application and callback unchanged to the fetcher's static
            // helper.
            6 -> {
                val fetcher = first as GoogleDeviceIdentifiersFetcher
                val app = second as Application
                val callback = third as DeviceIdentifiersCallback
                GoogleDeviceIdentifiersFetcher.a(fetcher, app, callback)
            }
            // Passes the warming object, warmer and item collection unchanged to its static
            // helper.
            7 -> {
                val warming = first as PaywallAssetWarming
                val warmer = second as PaywallAssetWarmer
                val items = third as Collection<*>
                PaywallAssetWarming.a(warming, warmer, items)
            }
            // Passes the owner, surface and latch unchanged to the owner's static helper.
            8 -> {
                val owner = first as MediaPlayerThreadOwner
                val surface = second as Surface
                val latch = third as CountDownLatch
                MediaPlayerThreadOwner.c(owner, surface, latch)
            }
            // Registration is allowed only while the holder's state ordinal is 0. Ordinals 1 and 2
            // throw AssertionError, and any higher ordinal returns without storing anything.
            9 -> {
                val holder = first as AudioRecordingCallbackHolder
                val executor = second as Executor
                val listener = third as SlotHolder
                val state = StateOrdinals.ordinal(holder.state)
                if (state != 0) {
                    if (state == 1 || state == 2) {
                        throw AssertionError("The audio recording callback must be registered before the audio source is started.")
                    }
                } else {
                    holder.callbackExecutor = executor
                    holder.recordingCallback = listener
                }
            }
            // Throws if the stream has started or has been released, then stores the callback and
            // its executor. On API 29 and above, the platform recording callback is unregistered
            // and registered again with observer as its executor. The RecordingConfigCallback is
            // created only when none exists and is reused afterwards, since nothing here clears
            // it.
            10 -> {
                val audioHolder = first as AudioStreamHolder
                val wrapper = second as ListenerWrapper
                val observer = third as StreamObserver
                val stream = audioHolder.stream
                Checks.checkState("AudioStream can not be started when setCallback.", !stream.started.get())
                stream.checkNotReleased()
                stream.callback = wrapper
                stream.callbackExecutor = observer
                if (Build.VERSION.SDK_INT >= 29) {
                    val previous = stream.recordingCallback
                    if (previous != null) {
                        AudioRecordCompat.unregisterRecordingCallback(stream.audioRecord, previous)
                    }
                    if (stream.recordingCallback == null) {
                        stream.recordingCallback = RecordingConfigCallback(stream)
                    }
                    AudioRecordCompat.registerRecordingCallback(stream.audioRecord, observer, stream.recordingCallback)
                }
            }
            // Wraps message and throwable in one ErrorResult and reports it to state
            // synchronously.
            11 -> {
                val state = first as RecorderState
                val message = second as String
                val throwable = third as Throwable
                state.onError(ErrorResult(message, throwable))
            }
            // Stops or flushes the codec, runs callback, then moves the encoder on according to
            // the state read afterwards. When the state is 8, the codec is left alone.
            12 -> {
                val encoderState = first as EncoderState
                val list = second as ArrayList<*>
                val callback = third as Runnable
                if (encoderState.state != 8) {
                    if (!list.isEmpty()) {
                        DebugLog.debug(encoderState.tag, "encoded data and input buffers are returned")
                    }
                    // The reuse path needs an EncoderImpl input, a surface that is still attached
                    // and no registered crash quirk. Within that path, fullStopNeeded chooses
                    // stop() over flush(), and both mark the codec reused so reset() is skipped
                    // later.
                    if (encoderState.input is EncoderImpl && !encoderState.surfaceDetached && MediaCodecQuirk.instance.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null) {
                        if (encoderState.fullStopNeeded) {
                            DebugLog.debug(encoderState.tag, "mMediaCodec.stop()")
                            encoderState.mediaCodec.stop()
                        } else {
                            DebugLog.debug(encoderState.tag, "mMediaCodec.flush()")
                            encoderState.mediaCodec.flush()
                        }
                        encoderState.codecReused = true
                    } else {
                        DebugLog.debug(encoderState.tag, "mMediaCodec.stop()")
                        encoderState.mediaCodec.stop()
                    }
                }
                callback.run()
                // The state read here decides the follow-up even after setState changes it.
                val state = encoderState.state
                // Example: state 6 here leads to reset() unless the codec was reused, then
                // setState(1), start() and pause(). State 5 skips the pause, state 7 only
                // releases, and any other state ends at 1 without starting.
                when (state) {
                    7 -> encoderState.release()
                    else -> {
                        if (!encoderState.codecReused) encoderState.reset()
                        encoderState.setState(1)
                        if (state == 5 || state == 6) {
                            encoderState.start()
                            if (state == 6) encoderState.pause()
                        }
                    }
                }
            }
            // Putting the executor under key replaces any earlier executor for that key. The
            // current value is then posted at once on that executor, so a new listener starts with
            // the latest value.
            13 -> {
                val registry = first as ListenerRegistry
                val key = second as ListenerKey
                val executor = third as Executor
                registry.listeners[key] = executor
                val value = registry.currentValue
                executor.execute(ListenerEvent(key, value))
            }
            // Posts an error notification to listener unless the encoder is in state 8. If the
            // executor rejects it, the error is logged and the notification is dropped rather than
            // rethrown.
            14 -> {
                val holder = first as MessageHolder
                val executor = second as Executor
                val listener = third as RecorderState
                val encoder = holder.encoder
                if (encoder.state != 8) {
                    try {
                        executor.execute(ErrorRunnable(listener, 1))
                    } catch (e: RejectedExecutionException) {
                        DebugLog.error(encoder.tag, "Unable to post to the supplied executor.", e)
                    }
                }
            }
            // Looks up the backend by name and wraps the event sink through it. The deferred store
            // task then runs inside the guard's critical section. onSchedule(null) is called only
            // after runCriticalSection returns without throwing.
            15 -> {
                val binding = first as SessionBinding
                val request = second as EventHolder
                val backendName = request.backendName
                val listener = third as EventSink
                val log: Logger = SessionBinding.log
                // Every failure here, including a missing backend, ends in a logged warning, nothing
                // is scheduled and the callback gets the exception. No exception leaves run().
                try {
                    val backend = binding.backendRegistry.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        log.warning(message)
                        callback!!.onSchedule(IllegalArgumentException(message))
                    } else {
                        val decorated = (backend as EncodingBackend).decorate(listener)
                        val guard = binding.guard
                        val task = DeferredTask(binding, request, decorated, 5)
                        (guard as StoreGuard).runCriticalSection(task)
                        callback!!.onSchedule(null)
                    }
                } catch (e: Exception) {
                    log.warning("Error scheduling event " + e.message)
                    callback!!.onSchedule(e)
                }
            }
            // A non-null error wins and the result is not delivered. Otherwise the result is
            // passed on even when it is null.
            16 -> {
                val error = first as Throwable?
                val holder = second as ResultCallbackHolder
                val result = third as List<*>?
                if (error != null) {
                    holder.callback.onError(error)
                } else {
                    holder.callback.onResult(result)
                }
            }
            // Finds the first entry whose identifier equals status. Kotlin == is null-safe, so a
            // null status matches an entry with a null identifier. No match or null stateData does
            // nothing, and an IllegalArgumentException from any step is swallowed.
            17 -> {
                val observers = first as ArrayList<*>
                val model = second as i0_2<Any?>
                val status = third as String?
                try {
                    val matched = observers.firstOrNull { (it as TextEntry).identifier() == status }
                    val entry = matched as TextEntry?
                    if (entry != null) {
                        val targets = entry.stateData()
                        if (targets != null) {
                            targets.h(model)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                }
            }
            // Replies exactly once: a failure carrying code quick_action_setshortcutitems_failure
            // when setting shortcuts throws, and otherwise an EmptyValue success.
            18 -> {
                val holder = first as SlotHolder
                val shortcuts = second as ArrayList<*>
                val callback = third as ShortcutCallback
                try {
                    ShortcutHelper.setDynamicShortcuts(holder.value as Context, shortcuts)
                } catch (e: Exception) {
                    val failure = MessageDecoder.createFailure(ErrorInfo("quick_action_setshortcutitems_failure", "Exception thrown when setting dynamic shortcuts", null))
                    callback.invoke(ResultBox(failure))
                    // Returning here keeps the success reply from following a failure reply.
                    return
                }
                callback.invoke(ResultBox(EmptyValue.instance))
            }
            // Replaces the tracker's queue with a copy of the built tokens. With a non-empty list,
            // the first token becomes playingPeriod and token becomes readingPeriod; with an empty
            // list both keep their old values. currentPeriod is computed only when unset, then the
            // tracker updates against the player's current timeline.
            19 -> {
                val outer = first as SubscriptionHolder
                val inner = second as PurchaseHolder
                val token = third as TokenHolder
                val analytics = outer.analytics
                val tokens = inner.build()
                val queueTracker = analytics.queueTracker
                val player = analytics.player
                queueTracker.queue = PurchaseUtil.copyOf(tokens)
                if (tokens.isNotEmpty()) {
                    queueTracker.playingPeriod = tokens.first() as TokenHolder
                    queueTracker.readingPeriod = token
                }
                if (queueTracker.currentPeriod == null) {
                    queueTracker.currentPeriod = Builder.findCurrentPeriod(player, queueTracker.queue as PurchaseUtil, queueTracker.playingPeriod as TokenHolder?, queueTracker.timeline as TimelineData)
                }
                queueTracker.update((player as PlayerEngine).currentTimeline())
            }
            // Posts a JSON object with the app name, the package and fixed platform and product
            // fields. The response body, or null when there is none, goes to handleResponse.
            // OkHttp's execute() blocks, so this kind belongs off the main thread. Any exception
            // on the way is logged and sets requestFailed.
            20 -> {
                val reporter = first as ActivationReporter
                val appName = second as String
                val packageName = third as String
                try {
                    val json = JSONObject().apply {
                        put("name", appName)
                        put("package", packageName)
                        put("platform", "Android")
                        put("product", "gmpro")
                    }
                    val request = Request.Builder()
                        .url("https://api.activation.example/activation/report")
                        .post(json.toString().toRequestBody(ActivationReporter.JSON_TYPE))
                        .build()
                    val response: Response = reporter.httpClient.newCall(request).execute()
                    val body = response.body?.string()
                    reporter.handleResponse(body)
                } catch (e: Exception) {
                    Log.e("FlutterAds", "Validation request failed", e)
                    reporter.requestFailed = true
                }
            }
            // A missing font provider becomes a RuntimeException that the catch handles like any
            // other failure: onFailed is called, then the executor is shut down. On success, the
            // executor is stored under the processor's lock before loading starts, and the load
            // callback receives the same executor.
            21 -> {
                val loader = first as EmojiLoader
                val callback = second as EmojiCallback
                val executor = third as ThreadPoolExecutor
                try {
                    val provider = FontProvider.createConfig(loader.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val processor = provider.loader as EmojiProcessor
                    synchronized(processor.lock) {
                        processor.executor = executor
                    }
                    provider.loader.load(EmojiLoadCallback(callback, executor))
                } catch (t: Throwable) {
                    callback.onFailed(t)
                    executor.shutdown()
                }
            }
            // Uses the synchronous start-up feature when it is supported, else the async one
            // wrapped in a StartUpAction. With neither, it reads the default user agent for the
            // application context and then posts StartUpRunnable to the main looper.
            22 -> {
                val holder = first as WebViewHolder
                val startUp = second as `PaywallWebViewStartUp$requestStartUp$1`
                val context = third as Context
                WebViewSetup.prepare()
                when {
                    WebFlags.startUpFeature.isSupported() -> WebCallbacks.instance.startUp(holder, startUp)
                    WebFlags.asyncStartUpFeature.isSupported() -> WebCallbacks.instance.startUpAsync(holder, StartUpAction(startUp, 18))
                    else -> {
                        WebSettings.getDefaultUserAgent(context.applicationContext)
                        Handler(Looper.getMainLooper()).post(StartUpRunnable(startUp, 9))
                    }
                }
            }
            // Sends holder, view and request, in that order, over the named Pigeon channel. When
            // the instance manager does not track holder, an error is built, the counter is read
            // and nothing is sent.
            23 -> {
                val holder = first as ClientCertHolder
                val view = second as WebView
                val request = third as ClientCertRequest
                val api = holder.api
                val reply = ReplyCallback(15)
                val registrar = api.registrar
                if (!(registrar.instanceManager as InstanceTracker).containsInstance(holder)) {
                    PigeonErrors.create(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                    ClientCertHolder.instanceCounter
                } else {
                    val messenger = registrar.messenger as MessageSink
                    val codec = registrar.codec()
                    PigeonChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec, null)
                        .send(ListUtil.listOfItems(holder, view, request), ReplyHandler(reply, 10))
                }
            }
            // Same pattern as kind 23, but for a resource load request, on the requestLoading
            // channel with a different ReplyHandler variant.
            24 -> {
                val holder = first as ClientCertHolder
                val view = second as WebView
                val request = third as WebResourceRequest
                val api = holder.api
                val reply = ReplyCallback(15)
                val registrar = api.registrar
                if (!(registrar.instanceManager as InstanceTracker).containsInstance(holder)) {
                    PigeonErrors.create(
                        "missing-instance-error",
                        "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                        ""
                    )
                    ClientCertHolder.instanceCounter
                } else {
                    val messenger = registrar.messenger as MessageSink
                    val codec = registrar.codec()
                    PigeonChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null)
                        .send(ListUtil.listOfItems(holder, view, request), ReplyHandler(reply, 11))
                }
            }
            25 -> {
                val holder = first as ResultHolder
                val method = second as String?
                val arguments = third
                // With no channel, nothing is sent. The arguments are passed on unchecked.
                holder.channel?.let {
                    // A null result callback means any reply from the channel is not observed
                    // here.
                    it.invokeMethod(method, arguments, null)
                }
            }
            // Initializes the processor for the dynamic range and completes with null. A
            // RuntimeException completes exceptionally instead, while other throwables escape
            // run() and leave completion unset.
            26 -> {
                val encoder = first as EncoderCallbackHolder
                val dynamicRange = second as DynamicRangeSpec
                val completion = third as CompletionHolder
                try {
                    encoder.processor.initialize(dynamicRange)
                    completion.set(null)
                } catch (error: RuntimeException) {
                    completion.setException(error)
                }
            }
            // Reads released once and runs exactly one of the two actions.
            27 -> {
                val holder = first as EncoderCallbackHolder
                val releasedAction = second as Runnable
                val activeAction = third as Runnable
                if (holder.released) releasedAction.run() else activeAction.run()
            }
            // Hands the listener entry and the map pair straight to the registry.
            28 -> {
                val registry = first as PairRegistry
                val entry = second as ListenerEntry
                val pair = third as Map.Entry<*, *>
                registry.handleEntry(entry, pair)
            }
            else -> {
                val holder = first as ProcessorHolder
                val dynamicRange = second as DynamicRangeSpec
                val completion = third as CompletionHolder
                try {
                    holder.processor.initialize(dynamicRange)
                    completion.set(null)
                } catch (error: RuntimeException) {
                    completion.setException(error)
                }
            }
        }
    }
}
