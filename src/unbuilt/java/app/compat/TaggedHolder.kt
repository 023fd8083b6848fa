/*
 * Holds two untyped slots whose contents depend on which constructor built the instance, and
 * implements many unrelated callback, parser and factory interfaces by casting those slots to
 * whatever each method expects. Each constructor fills the slots for one use, such as a capture
 * session with its handler, a listener registry with a task source, or a parser with stream keys.
 * Calling a method on an instance built for another use fails at the cast. kind chooses between
 * branches only in onFailure, onSuccess, toString and the single-int constructor. The companion
 * object decodes JSON values naming orientations, overlays, modes and bar styles, and reports why
 * a class cannot be instantiated.
 */
package app.compat

import adcallbacks.InitListener
import adinit.InitRunnable
import adinit.SdkInitializer
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.widget.EditText

import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk
import androidx.datastore.preferences.protobuf.k

import binding.BindTask
import callback.ExecutorCaptureCallback
import camera2.Camera2CameraImpl
import camera2.CaptureSession
import camera2.IntEnums
import camerabase.SessionConfig
import camerabase.SurfaceClosedException
import camerastate.StateError
import channel.BinaryMessageHandler
import channel.JSONMethodCodec
import channel.MethodCallHandler
import channel.MethodChannel
import channel.StandardMethodCodec
import collections.Joins

import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.ads.d2_2
import com.google.android.gms.internal.ads.eh0
import com.google.android.gms.internal.ads.ib_2
import com.google.android.gms.internal.ads.jb_2
import com.google.android.gms.internal.ads.q3_2

import common.TextHelpers
import compat.SessionHandler
import configs.ConfigSource
import coreutil.CoreUtils
import creators.TaggedFactory
import dart.DartMessenger
import datasource.SourceStream
import emoji.EmojiEditableFactory
import emoji.EmojiTextWatcher
import errors.ReviewErrors
import executor.SequentialExecutor
import extractor.DiscardingTrackOutput
import extractor.TrackOutput
import factory.EnumCollectionFactory
import factory.FailingFactory
import factory.Filters
import factory.ObjectFactory
import futures.FutureCallback
import handlers.ChannelHandler
import hls.MediaPlaylist
import hls.MultivariantPlaylist
import hls.PlaylistParserFactory

import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.nio.ByteBuffer
import java.util.EnumMap
import java.util.EnumSet
import java.util.Locale
import java.util.Queue
import java.util.SortedMap
import java.util.SortedSet
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ConcurrentNavigableMap

import lambdas.TaggedFunction
import logging.AdLog
import logs.Logs
import manifest.FilterableManifest
import messaging.BinaryReply
import node.NodeOwner

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import platform.SystemUiOverlay
import playlog.PlayLogger
import quirks.DeviceQuirkRegistry
import reflect.TypeRef
import reflectutil.ReflectionUtil
import registry.ListenerRegistry
import results.ReplyResult
import review.RequestReviewTask
import review.ReviewClient
import review.ReviewException
import runtime.MutableValue
import runtime.States
import saveable.Saver
import saveable.SaverScope
import shared.DefaultConstructor
import shared.LogLevel
import shared.RequestOwner
import shared.ResultCallback
import source.SampleQueue
import store.StoreFactory
import support.Delegate
import tasks.OnCompleteListener
import tasks.Task
import tasks.TaskSource
import text.AnnotatedText
import text.TextRange
import text.TextRanges
import ui.TrackedValue
import unnamed.Strings
import upstream.Parser
import vectors.ReferenceVector

/**
 * A holder of two values whose behaviour is chosen by [kind].
 */
class TaggedHolder : PlaylistParserFactory, Saver, OnCompleteListener, FutureCallback, Parser, ib_2,
    BinaryMessageHandler, Delegate {

    /**
     * Selects the branch taken in onFailure, onSuccess, toString and the one-argument constructor;
     * the other methods ignore it and rely only on what the slots hold.
     */
    @JvmField
    val kind: Int

    /**
     * Contents depend on the constructor used, for example a URL string for kind 22, a capture
     * session for kind 16 or the last EditorState for applyCommands, which overwrites it after
     * every successful batch.
     */
    @JvmField
    var first: Any? = null

    /**
     * Cast by each method to the type it needs; a wrong or null value fails at the cast rather
     * than being checked first.
     */
    @JvmField
    var second: Any? = null

    /**
     * General constructor, also used by the playlist parser factory methods below to build kind 15
     * holders from a parser and a stream-key list.
     */
    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Reports a load failure: logs a message built from the URL in first and the error text, then
     * calls the callback in second with null; the kind 22 constructor fills both slots.
     */
    override fun a(error: jb_2) {
        val url = first as String?
        val details = error.toString()
        // A null URL becomes the text "null" here, so the capacity counts its 4 characters.
        val urlLength = url.toString().length
        val detailsLength = details.length
        // The 21 extra characters are the 20 of the prefix plus the newline, so the builder is
        // sized exactly for the whole message.
        val message = TextHelpers.appendAll(StringBuilder(urlLength + 21 + detailsLength), "Failed to load URL: ", url, "\n", details)
        val logLevel = LogLevel.current
        AdLog.error(message)
        (second as ResultCallback).onResult(null)
    }

    /**
     * Counterpart of save: runs the one-argument function kept in second on the saved value.
     */
    @Suppress("UNCHECKED_CAST")
    override fun restore(o: Any?): Any? {
        return (second as (Any?) -> Any?).invoke(o)
    }

    /**
     * Parses with the wrapped parser in first, then narrows the manifest to the stream keys in
     * second.
     */
    @Throws(IOException::class)
    override fun parse(uri: Uri, stream: SourceStream): Any? {
        val manifest = (first as Parser).parse(uri, stream) as FilterableManifest
        // Null or empty keys mean no filtering and the whole manifest is returned; otherwise the
        // result of copy with those keys is returned.
        val streamKeys = second as List<*>?
        return if (streamKeys != null && !streamKeys.isEmpty()) manifest.copy(streamKeys) as FilterableManifest else manifest
    }

    /**
     * Only kind 12 handles failure, with second as the camera and first as the capture session
     * that was being configured; any other kind throws IllegalStateException.
     */
    override fun onFailure(e: Throwable) {
        when (kind) {
            12 -> {
                // A closed surface is not treated as a configuration error: the camera state is
                // neither changed nor reset, and the owner of the surface is told instead.
                val closed = e is SurfaceClosedException
                var failedConfig: SessionConfig? = null
                if (closed) {
                    val camera = second as Camera2CameraImpl
                    val surface = (e as SurfaceClosedException).surface
                    // The first attached session config that contains the closed surface is taken
                    // as the failing one; later matches are ignored.
                    for (config in camera.useCaseAttachState.getAttachedSessionConfigs()) {
                        if (config.surfaces().contains(surface)) {
                            failedConfig = config
                            break
                        }
                    }
                    if (failedConfig != null) {
                        val executor = CoreUtils.mainThreadExecutor()
                        val listener = failedConfig.errorListener
                        if (listener != null) {
                            camera.debugLog("Posting surface closed", Throwable())
                            // The config's error listener is run on the main thread, not on the
                            // thread that reported the failure.
                            executor.execute(TaggedRunnable(20, listener, failedConfig))
                            return
                        }
                    }
                    // Reached when no config contains the surface or the matching config has no
                    // error listener; the failure is then dropped.
                    return
                }
                // Cancellation is only logged and leaves the camera state alone.
                if (e is CancellationException) {
                    (second as Camera2CameraImpl).debugLog("Unable to configure camera cancelled", null)
                } else {
                    // Only a camera in state 10 is given the error state; a camera in any other
                    // state keeps it.
                    if ((second as Camera2CameraImpl).state == 10) {
                        (second as Camera2CameraImpl).setState(10, StateError(4, e), true)
                    }
                    CoreUtils.logError("Camera2CameraImpl", "Unable to configure camera " + (second as Camera2CameraImpl), e)
                    val camera = second as Camera2CameraImpl
                    // The session is reset only when it is still the one this future was
                    // configuring; if another session has replaced it, that one is kept.
                    if (camera.captureSession === first as CaptureSession) {
                        camera.resetCaptureSession()
                    }
                }
                return
            }
            else -> throw IllegalStateException("Future should never fail. Did it get completed by GC?", e)
        }
    }

    /**
     * Wraps the inner factory's parser in a kind 15 holder with the same stream keys, so parse
     * filters each result.
     */
    override fun createPlaylistParser(): Parser {
        return TaggedHolder(15, (first as PlaylistParserFactory).createPlaylistParser(), second as List<*>?)
    }

    /**
     * Runs the two-argument function in first with the scope and value; restore uses the separate
     * function in second.
     */
    @Suppress("UNCHECKED_CAST")
    override fun save(scope: SaverScope, o: Any?): Any? {
        return (first as (Any?, Any?) -> Any?).invoke(scope, o)
    }

    /**
     * Removes the task source in first from the registry's pending map once the task completes;
     * the kind 11 constructor fills both slots.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task) {
        ((second as ListenerRegistry).pending as MutableMap<Any?, Any?>).remove(first as TaskSource)
    }

    /**
     * Same wrapping as the overload above, passing the multivariant and previous playlists through
     * to the inner factory.
     */
    override fun createPlaylistParser(multivariant: MultivariantPlaylist, previous: MediaPlaylist?): Parser {
        return TaggedHolder(15, (first as PlaylistParserFactory).createPlaylistParser(multivariant, previous), second as List<*>?)
    }

    /**
     * Applies a batch of edit commands to the buffer in second, in list order, and returns a new
     * EditorState built from the buffer's text, selection and composition. first must hold the
     * previous EditorState before the call, and the result replaces it there.
     */
    fun applyCommands(list: List<*>): EditorState {
        var keptSelection: TextRange? = null
        var command: EditCommand? = null
        // If a command throws, the commands before it have already changed the buffer; the batch
        // is not rolled back.
        try {
            val size = list.size
            for (index in 0 until size) {
                command = list[index] as EditCommand
                command.apply(second as d2_2)
            }
        } catch (e: Exception) {
            // The error message describes the buffer as it stands after the failure, followed by
            // the whole batch.
            val builder = StringBuilder()
            val length = ((second as d2_2).f as q3_2).b()
            val composition = (second as d2_2).e().toString()
            val buffer = second as d2_2
            builder.append("Error while applying EditCommand batch to buffer (length=" + length + ", composition=" + composition
                    + ", selection=" + TextRange.describe(TextRanges.pack(buffer.b, buffer.c)) + "):")
            builder.append('\n')
            // command still holds the entry that threw, and is passed to the formatter together
            // with this holder.
            Joins.joinTo(list, builder, TaggedFunction(13, command, this), 60)
            val message = builder.toString()
            // The original exception is kept as the cause.
            throw RuntimeException(message, e)
        }
        val buffer = second as d2_2
        val text = (buffer.f as q3_2).toString()
        val annotated = AnnotatedText(text)
        val selection = TextRanges.pack(buffer.b, buffer.c)
        val selectionRange = TextRange(selection)
        // If the previous selection was not reversed, the new selection is kept as the buffer has
        // it. Otherwise it is rebuilt reversed, from max to min.
        if (!TextRange.isReversed((first as EditorState).selection)) {
            keptSelection = selectionRange
        }
        val newSelection = if (keptSelection != null) keptSelection.packed else TextRanges.pack(TextRange.max(selection), TextRange.min(selection))
        val composition = buffer.e()
        val state = EditorState(annotated, newSelection, composition)
        // Stored so the next batch reads this state's selection.
        first = state
        return state
    }

    /**
     * Submits the burst with the callback wrapped so its calls run on the given executor, using
     * the session handler's handler; first and second come from the kind 16 constructor.
     */
    @Throws(CameraAccessException::class)
    fun captureBurst(list: List<CaptureRequest>, executor: SequentialExecutor, callback: CameraCaptureSession.CaptureCallback): Int {
        val wrapper = ExecutorCaptureCallback(executor, callback)
        val sessionHandler = second as SessionHandler
        return (first as CameraCaptureSession).captureBurst(list, wrapper, sessionHandler.handler)
    }

    /**
     * Kind 12 moves the camera in second to state 11 only when its session status reports 2 and it
     * is in state 10; every other kind releases the surface in first and then the texture in
     * second.
     */
    override fun onSuccess(o: Any?) {
        when (kind) {
            12 -> {
                if ((second as Camera2CameraImpl).sessionStatus.current() == 2 && (second as Camera2CameraImpl).state == 10) {
                    (second as Camera2CameraImpl).transitionTo(11)
                }
                return
            }
            else -> {
                (first as Surface).release()
                (second as SurfaceTexture).release()
                return
            }
        }
    }

    /**
     * Logs the code and message under the initializer's tag, then posts an InitRunnable for the
     * listener to the initializer's main handler, so the listener runs on that handler's thread
     * rather than the caller's.
     */
    fun onInitFailed(code: Int, message: String?) {
        val initializer = second as SdkInitializer
        Log.e(initializer.tag as String, "TTAdSdk init start Error code:" + code + " msg:" + message)
        val handler = initializer.mainHandler as Handler
        val listener = first as InitListener
        handler.post(InitRunnable(listener, 1))
    }

    /**
     * Decodes the incoming bytes with the channel's codec and hands the call to the handler in
     * first, with a result object that writes the answer to reply.
     */
    @Throws(k::class, FileNotFoundException::class, JSONException::class)
    override fun onMessage(message: ByteBuffer?, reply: BinaryReply) {
        val channel = second as MethodChannel
        val codec = channel.codec
        // Decoding happens outside the try, so an exception from the codec reaches the caller
        // instead of being answered.
        val call = codec.decodeMethodCall(message)
        try {
            (first as MethodCallHandler).onMethodCall(call, ReplyResult(2, this, reply))
            return
        } catch (e: RuntimeException) {
            Log.e("MethodChannel#" + channel.name, "Failed to handle method call", e)
            reply.reply(codec.encodeErrorEnvelope(e.message, Log.getStackTraceString(e)))
            return
        }
    }

    /**
     * Picks an ObjectFactory for the type in token, trying in order: enum collections, the type's
     * own no-argument constructor, default collection or map factories, and last a factory built
     * from the raw class if instantiationProblem finds no obstacle.
     */
    fun constructorFor(token: TypeRef): ObjectFactory {
        val type = token.type
        val rawType = token.rawType
        val creators = first as HashMap<*, *>
        // registered creators are not supported here
        if (creators[type] != null) {
            throw ClassCastException()
        }
        if (creators[rawType] != null) {
            throw ClassCastException()
        }
        // EnumSet and its subclasses get EnumCollectionFactory with 0; only the exact EnumMap
        // class gets 1.
        val isEnumSet = EnumSet::class.java.isAssignableFrom(rawType)
        var defaultConstructor: DefaultConstructor? = null
        val enumFactory: EnumCollectionFactory?
        if (isEnumSet) {
            enumFactory = EnumCollectionFactory(type, 0)
        } else if (rawType == EnumMap::class.java) {
            enumFactory = EnumCollectionFactory(type, 1)
        } else {
            enumFactory = null
        }
        if (enumFactory != null) {
            return enumFactory
        }
        Filters.evaluate(second as ArrayList<*>)
        // a factory around the no-argument constructor, if the type has one
        val factory: ObjectFactory? = run {
            // Interfaces and abstract classes skip this step, since their modifiers include
            // abstract, and go on to the collection checks; an interface such as SortedSet reaches
            // DefaultConstructor(3).
            if (!Modifier.isAbstract(rawType.modifiers)) {
                val declaredConstructor: Constructor<*>
                try {
                    // A class without a declared no-argument constructor also falls through to the
                    // checks below.
                    declaredConstructor = rawType.getDeclaredConstructor()
                } catch (e: NoSuchMethodException) {
                    return@run null
                }
                val accessor = ReflectionUtil.accessor
                // Failing to make the constructor accessible does not throw here; it yields a
                // FailingFactory carrying the message.
                val problem: String? = try {
                    declaredConstructor.isAccessible = true
                    null
                } catch (e: Exception) {
                    "Failed making constructor '" + ReflectionUtil.describe(declaredConstructor) +
                            "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: " +
                            e.message + ReflectionUtil.troubleshootingNote(e)
                }
                if (problem != null) {
                    return@run FailingFactory(problem, 1)
                }
                return@run TaggedFactory(declaredConstructor, 17)
            }
            null
        }
        if (factory != null) {
            return factory
        }
        // Only reached for interfaces, abstract classes or classes without a no-argument
        // constructor. More specific types are tested first, so a SortedSet gets 3 rather than the
        // Set case 4.
        if (Collection::class.java.isAssignableFrom(rawType)) {
            if (SortedSet::class.java.isAssignableFrom(rawType)) {
                defaultConstructor = DefaultConstructor(3)
            } else if (Set::class.java.isAssignableFrom(rawType)) {
                defaultConstructor = DefaultConstructor(4)
            } else if (Queue::class.java.isAssignableFrom(rawType)) {
                defaultConstructor = DefaultConstructor(5)
            } else {
                defaultConstructor = DefaultConstructor(6)
            }
        } else if (Map::class.java.isAssignableFrom(rawType)) {
            if (ConcurrentNavigableMap::class.java.isAssignableFrom(rawType)) {
                defaultConstructor = DefaultConstructor(7)
            } else if (ConcurrentMap::class.java.isAssignableFrom(rawType)) {
                defaultConstructor = DefaultConstructor(8)
            } else if (SortedMap::class.java.isAssignableFrom(rawType)) {
                defaultConstructor = DefaultConstructor(9)
            } else if (type is ParameterizedType &&
                !String::class.java.isAssignableFrom(TypeRef<Any>(type.actualTypeArguments[0]).rawType)) {
                // A parameterized map whose key type is not String, such as Map<Int, V>, gets 10;
                // a raw map or one keyed by String gets 2.
                defaultConstructor = DefaultConstructor(10)
            } else {
                defaultConstructor = DefaultConstructor(2)
            }
        }
        if (defaultConstructor != null) {
            return defaultConstructor
        }
        // A concrete class without a no-argument constructor ends with the raw-class factory; an
        // interface or abstract class that is no collection or map gets a FailingFactory with the
        // reason.
        val problem = instantiationProblem(rawType)
        if (problem != null) {
            return FailingFactory(problem, 0)
        }
        return TaggedFactory(rawType, 18)
    }

    /**
     * Reads the value held in the MutableValue that the kind 14 constructor created.
     */
    fun currentValue(): TrackedValue {
        return (second as MutableValue).value as TrackedValue
    }

    /**
     * Returns a task for the review request. Without a service binder it returns a task already
     * failed with a ReviewException of status -1; otherwise the request is posted to the binder's
     * handler and the returned task completes later through the TaskSource.
     */
    fun requestReviewFlow(): Task {
        val args = arrayOfNulls<Any>(1)
        val client = first as ReviewClient
        args[0] = client.packageName
        val logger = ReviewClient.LOGGER
        logger.info("requestInAppReview (%s)", args)
        val binder = client.serviceBinder
        if (binder == null) {
            val noArgs = arrayOfNulls<Any>(0)
            // The error is logged only when the tag is loggable at level 6, Android's error level.
            if (Log.isLoggable("PlayCore", 6)) {
                Log.e("PlayCore",
                    PlayLogger.format(logger.tag, "Play Store app is either not installed or not the official version", noArgs))
            }
            val locale = Locale.getDefault()
            val code: Int = -1
            val messages = ReviewErrors.MESSAGES
            val key: Int = -1
            // If the messages map has no entry for the key, the text after the code is empty.
            val text = String.format(locale, "Review Error(%d): %s", code,
                if (!messages.containsKey(key)) ""
                else (messages[key] as String?) +
                        " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#" +
                        (ReviewErrors.NAMES[key] as String?) + ")")
            val status = Status(-1, text, null, null)
            val exception = ReviewException(status)
            // The failure is reported through the task, not thrown.
            val task = Task()
            task.setException(exception)
            return task
        }
        val source = TaskSource()
        val request = RequestReviewTask(client, source, source)
        val bindTask = BindTask(binder, source, source, request)
        // Binding and the request run on the binder's handler; the caller gets the task at once.
        binder.getHandler().post(bindTask)
        return source.task
    }

    /**
     * Kind 23 prints the map in first; every other kind uses the default object text.
     */
    override fun toString(): String {
        return when (kind) {
            23 -> (first as HashMap<*, *>).toString()
            else -> super.toString()
        }
    }

    @Throws(CameraAccessException::class)
    fun setRepeatingBurst(list: List<CaptureRequest>, executor: SequentialExecutor, callback: CameraCaptureSession.CaptureCallback): Int {
        val wrapper = ExecutorCaptureCallback(executor, callback)
        val sessionHandler = second as SessionHandler
        return (first as CameraCaptureSession).setRepeatingBurst(list, wrapper, sessionHandler.handler)
    }

    fun setRepeatingRequest(request: CaptureRequest, executor: SequentialExecutor, callback: CameraCaptureSession.CaptureCallback): Int {
        val wrapper = ExecutorCaptureCallback(executor, callback)
        val sessionHandler = second as SessionHandler
        return (first as CameraCaptureSession).setRepeatingRequest(request, wrapper, sessionHandler.handler)
    }

    /**
     * Looks up the sample queue for a track type: first holds the types and second the queues at
     * the same indices, and the first matching index wins. For types [1, 2] and type 2 the queue
     * at index 1 is returned.
     */
    fun trackFor(type: Int): TrackOutput {
        var index = 0
        while (true) {
            val types = first as IntArray
            if (index >= types.size) {
                break
            }
            if (type == types[index]) {
                return (second as Array<SampleQueue>)[index]
            }
            index++
        }
        // An unknown type is logged and given an output that drops its samples, instead of
        // failing.
        Logs.warn("BaseMediaChunkOutput", "Unmatched track of type: " + type)
        return DiscardingTrackOutput()
    }

    /** Stores the two values the other way round. */
    constructor(kind: Int, secondValue: Any?, firstValue: Any?, swapped: Boolean) {
        this.kind = kind
        this.second = secondValue
        this.first = firstValue
    }

    /**
     * Sets only kind; both slots stay null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 9: the name goes to second and the source to first; the factory argument is not stored.
     */
    constructor(name: String, source: ConfigSource, factory: StoreFactory) {
        kind = 9
        second = name
        first = source
    }

    /**
     * Kind 11, used by onComplete to remove the source from the registry.
     */
    constructor(registry: ListenerRegistry, source: TaskSource) {
        kind = 11
        first = source
        second = registry
    }

    /**
     * Kind 7 keeps the client together with a handler on the main looper.
     */
    constructor(client: ReviewClient) {
        kind = 7
        second = Handler(Looper.getMainLooper())
        first = client
    }

    /**
     * Kind 22, read by a() on a load failure; owner is not stored.
     */
    constructor(owner: RequestOwner, url: String, callback: ResultCallback) {
        kind = 22
        first = url
        second = callback
    }

    /**
     * Kind 14 wraps the value in a fresh mutable state, read back by currentValue.
     */
    constructor(nodeOwner: NodeOwner, value: TrackedValue) {
        kind = 14
        first = nodeOwner
        second = States.mutableValueOf(value)
    }

    /**
     * Kind 17 gets a 16-slot reference vector and a reference queue; any other kind looks up two
     * device quirks, and a slot stays null when the registry returns null for its quirk.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            17 -> {
                first = ReferenceVector(arrayOfNulls<Reference<*>>(16))
                second = ReferenceQueue<Any>()
                return
            }
            else -> {
                first = DeviceQuirkRegistry.QUIRKS.get(ImageCaptureFailedForSpecificCombinationQuirk::class.java) as ImageCaptureFailedForSpecificCombinationQuirk?
                second = DeviceQuirkRegistry.QUIRKS.get(PreviewGreenTintQuirk::class.java) as PreviewGreenTintQuirk?
                return
            }
        }
    }

    /**
     * Kind 16, used by captureBurst, setRepeatingBurst and setRepeatingRequest.
     */
    constructor(session: CameraCaptureSession, sessionHandler: SessionHandler) {
        kind = 16
        first = session
        second = sessionHandler
    }

    /**
     * Kind 1 holds only the context; second stays null.
     */
    constructor(context: Context) {
        kind = 1
        first = context
    }

    /**
     * Kind 20 registers a handler on a standard-codec method channel; the channel itself is not
     * kept, only the package manager, and second stays null.
     */
    constructor(messenger: DartMessenger, packageManager: PackageManager) {
        kind = 20
        val handler = ChannelHandler(this, 20)
        first = packageManager
        MethodChannel(messenger, "flutter/processtext", StandardMethodCodec.INSTANCE, null).setMethodCallHandler(handler)
    }

    /**
     * Kind 19 keeps the JSON-codec method channel in first after attaching its handler.
     */
    constructor(messenger: DartMessenger) {
        kind = 19
        val handler = ChannelHandler(this, 19)
        val channel = MethodChannel(messenger, "flutter/platform", JSONMethodCodec.INSTANCE, null)
        first = channel
        channel.setMethodCallHandler(handler)
    }

    /**
     * Kind 2 attaches an emoji text watcher to the field and installs the shared editable factory
     * on it.
     */
    constructor(editText: EditText) {
        kind = 2
        first = editText
        val watcher = EmojiTextWatcher(editText)
        second = watcher
        editText.addTextChangedListener(watcher)
        // Double-checked locking: the unlocked check skips the lock once the factory exists, and
        // the check inside the lock keeps two threads from each creating one.
        if (EmojiEditableFactory.instance == null) {
            val lock: Any = EmojiEditableFactory.LOCK
            synchronized(lock) {
                if (EmojiEditableFactory.instance == null) {
                    val factory = EmojiEditableFactory()
                    // The change-watcher class is looked up without initializing it; if it cannot
                    // be loaded, this call leaves watcherClass unset and the factory is still
                    // installed.
                    try {
                        EmojiEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout\$ChangeWatcher", false,
                            EmojiEditableFactory::class.java.classLoader)
                    } catch (e: Throwable) {
                        // the watcher class is optional
                    }
                    EmojiEditableFactory.instance = factory
                }
            }
        }
        editText.setEditableFactory(EmojiEditableFactory.instance)
    }

    companion object {
        /**
         * Turns a JSON array of orientation names into a code. Each name sets one bit by its
         * ordinal: 0 sets 1, 1 sets 4, 2 sets 2 and 3 sets 8. The combined mask then picks the
         * result, and for mixed masks the first name listed decides.
         */
        @JvmStatic
        fun decodePreferredOrientations(holder: TaggedHolder?, array: JSONArray): Int {
            var index = 0
            // one bit per listed orientation, plus the bit of the first one listed
            var mask = 0
            var firstMask = 0
            outer@ while (index < array.length()) {
                val string = array.getString(index)
                // Each string is compared against the four names; a match moves to the next array
                // entry, and a string that matches none throws NoSuchFieldException.
                for (value in IntEnums.values(4)) {
                    val name = when (value) {
                        1 -> "DeviceOrientation.portraitUp"
                        2 -> "DeviceOrientation.portraitDown"
                        3 -> "DeviceOrientation.landscapeLeft"
                        4 -> "DeviceOrientation.landscapeRight"
                        else -> throw NullPointerException()
                    }
                    if (name == string) {
                        when (IntEnums.ordinal(value)) {
                            0 -> mask = mask or 1
                            1 -> mask = mask or 4
                            2 -> mask = mask or 2
                            3 -> mask = mask or 8
                        }
                        // Set once, after the first name, so it holds exactly that name's bit; a
                        // repeated name leaves mask unchanged.
                        if (firstMask == 0) {
                            firstMask = mask
                        }
                        index++
                        continue@outer
                    }
                }
                throw NoSuchFieldException(Strings.concat("No such DeviceOrientation: ", string))
            }
            if (mask != 0) {
                when (mask) {
                    2 -> return 0
                    // Mixed masks return by the first name's bit: 2 gives 0, 4 gives 9, 8 gives 8.
                    // If the first bit was 1, none match and control falls through to 1; so names
                    // with ordinals 0 then 2 make mask 3 and return 1, while 2 then 0 return 0.
                    3, 6, 7, 9, 12, 13, 14 -> {
                        if (firstMask == 2) {
                            return 0
                        }
                        if (firstMask == 4) {
                            return 9
                        }
                        if (firstMask == 8) {
                            return 8
                        }
                    }
                    4 -> return 9
                    5 -> return 12
                    8 -> return 8
                    10 -> return 11
                    11 -> return 2
                    15 -> return 13
                }
                // Also reached by mask 1 alone, which has no case of its own.
                return 1
            }
            // An empty array leaves mask 0 and gives -1.
            return -1
        }

        /**
         * Maps overlay names to TOP_OVERLAYS for ordinal 0 and BOTTOM_OVERLAYS for ordinal 1; a
         * name with any other ordinal is accepted but adds nothing, and a repeated name is added
         * again.
         */
        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun decodeSystemUiOverlays(holder: TaggedHolder?, array: JSONArray): ArrayList<SystemUiOverlay> {
            val list = ArrayList<SystemUiOverlay>()
            var index = 0
            outer@ while (index < array.length()) {
                val string = array.getString(index)
                for (overlay in SystemUiOverlay.values()) {
                    if (overlay.encodedName == string) {
                        val ordinal = overlay.ordinal
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                list.add(SystemUiOverlay.BOTTOM_OVERLAYS)
                            }
                        } else {
                            list.add(SystemUiOverlay.TOP_OVERLAYS)
                        }
                        index++
                        continue@outer
                    }
                }
                // An unknown name throws before the list is returned, so no partial list is handed
                // back.
                throw NoSuchFieldException(Strings.concat("No such SystemUiOverlay: ", string))
            }
            return list
        }

        /**
         * Returns 1 to 4 for the matching mode name by its ordinal; any ordinal above 2 gives 4.
         */
        @JvmStatic
        fun decodeSystemUiMode(holder: TaggedHolder?, mode: String?): Int {
            for (value in IntEnums.values(4)) {
                val name = when (value) {
                    1 -> "SystemUiMode.leanBack"
                    2 -> "SystemUiMode.immersive"
                    3 -> "SystemUiMode.immersiveSticky"
                    4 -> "SystemUiMode.edgeToEdge"
                    else -> throw NullPointerException()
                }
                if (name == mode) {
                    return when (IntEnums.ordinal(value)) {
                        0 -> 1
                        1 -> 2
                        2 -> 3
                        else -> 4
                    }
                }
            }
            // A null or unknown mode matches no name and ends here with the exception.
            throw NoSuchFieldException(Strings.concat("No such SystemUiMode: ", mode))
        }

        /**
         * Reads the seven style keys into an eh0. Colors and contrast flags are null when the key
         * is missing or JSON null; the two icon brightness values fall back to 0.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun decodeSystemChromeStyle(holder: TaggedHolder?, json: JSONObject): eh0 {
            // isNull is true for an absent key too, so each get runs only on a present, non-null
            // value; a value of the wrong type still throws JSONException.
            val statusBarColor: Int? = if (!json.isNull("statusBarColor")) json.getInt("statusBarColor") else null
            val statusBarIconBrightness = if (!json.isNull("statusBarIconBrightness"))
                TextHelpers.parseBrightness(json.getString("statusBarIconBrightness")) else 0
            val statusBarContrastEnforced: Boolean? = if (!json.isNull("systemStatusBarContrastEnforced"))
                json.getBoolean("systemStatusBarContrastEnforced") else null
            val navigationBarColor: Int? = if (!json.isNull("systemNavigationBarColor"))
                json.getInt("systemNavigationBarColor") else null
            val navigationBarIconBrightness = if (!json.isNull("systemNavigationBarIconBrightness"))
                TextHelpers.parseBrightness(json.getString("systemNavigationBarIconBrightness")) else 0
            val navigationBarDividerColor: Int? = if (!json.isNull("systemNavigationBarDividerColor"))
                json.getInt("systemNavigationBarDividerColor") else null
            val navigationBarContrastEnforced: Boolean? = if (!json.isNull("systemNavigationBarContrastEnforced"))
                json.getBoolean("systemNavigationBarContrastEnforced") else null
            return eh0(statusBarColor, statusBarIconBrightness, statusBarContrastEnforced, navigationBarColor,
                navigationBarIconBrightness, navigationBarDividerColor, navigationBarContrastEnforced)
        }

        /** Returns why instances of [type] cannot be created, or null. */
        @JvmStatic
        fun instantiationProblem(type: Class<*>): String? {
            // The interface check must come first, since interfaces also carry the abstract
            // modifier and would otherwise get the abstract-class message.
            val modifiers = type.modifiers
            if (Modifier.isInterface(modifiers)) {
                return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: "
                    .plus(type.name)
            }
            if (Modifier.isAbstract(modifiers)) {
                return "Abstract classes can't be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: " +
                        type.name + "\nSee " +
                        "https://github.com/google/gson/blob/main/Troubleshooting.md#".plus("r8-abstract-class")
            }
            // Null means a concrete class, for which constructorFor builds a factory from the raw
            // class.
            return null
        }
    }
}
