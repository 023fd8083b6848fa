/*
 * Routes callbacks from many unrelated interfaces through one class. Each method casts target to
 * the type it expects, and where one method serves several roles, the integer type picks the
 * branch. A caller must pair target with a type that matches the branch it wants, or the cast
 * fails with ClassCastException when the call arrives. The larger paths are: an HTTP upload that
 * gzips a JSON batch and maps network, encoding and redirect outcomes to response codes; cue
 * buffering; IME content commit; proxy registration and reply decoding over a message channel;
 * camera and audio release tied to a future completer; and fan-out of window insets to listeners.
 * The class keeps no state beyond its two fields, so locks, counters and futures all live in the
 * target objects.
 */
package app.callback

import activity.ActivityResultHandler
import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Range
import android.view.View
import android.webkit.WebView
import audio.AudioInput
import bridge.ChannelError
import bridge.DispatchResolver
import bridge.InstanceCallback
import bridge.ManagedProxy
import bridge.ProxyApiHandler
import bridge.RemovalCallback
import bridge.ResultCallback
import camera.CameraRegistry
import camera.ImageListener
import camera.ImageSource
import camera.MutableTagBundle
import camera.StreamSessionBuilder
import capture.CaptureOwner
import capture.StreamUpdateObserver
import capture.TaggedRunnable
import channel.ChannelReply
import codec.CueEncoder
import com.revenuecat.purchases.hybridcommon.CommonKt
import com.revenuecat.purchases.hybridcommon.OnResultAny
import com.revenuecat.purchases.interfaces.Callback
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivity
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult
import com.revenuecat.purchases.ui.revenuecatui.components.webview.WebViewJavaScriptBridge
import com.umeng.analytics.pro.a0_2
import concurrent.FutureCompleter
import concurrent.FutureResolver
import cues.CueSink
import errors.EncodingFailure
import executors.ExecutorSupport
import failures.FailureFactory
import functional.ValueConsumer
import futures.CompletedFuture
import futuretools.FutureBuilder
import graphics.EdgeInsets
import imaging.CameraRuntime
import imaging.ImageReaderWrapper
import imecontent.ContentInfoHolder
import inputcontent.InputContent
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import json.JsonEncoderConfig
import json.JsonObjectWriter
import layout.DensityHolder
import listen.ListenableResult
import lists.ListFactory
import logging.TransportLog
import messaging.MessageHandler
import messaging.ReplyHandler
import outcome.NoValue
import outcome.Outcome
import payload.BatchReply
import payload.LogBatch
import request.TransportRequest
import subtitle.CueCollector
import subtitle.CueSample
import subtitle.TimedCues
import tasks.TaggedTask
import transport.TransportBackend
import transport.TransportResponse
import viewcompat.ContentBuilder
import viewcompat.InsetsListener
import viewcompat.LegacyContentBuilder
import viewcompat.PlatformContentBuilder
import viewcompat.ViewSupport
import viewcompat.WindowInsetsWrapper
import webkit.PostMessageListener
import webkit.PostedMessage
import webkit.ReplyProxy
import windowinsets.InsetsConsumer
import windowinsets.InsetsDispatcher

/**
 * Общий обработчик обратных вызовов: поведение выбирается по [type],
 * а [target] — объект, которому делегируется вызов.
 */
class DispatchHandler(@JvmField val target: Any?, @JvmField val type: Int) : FutureResolver, ValueConsumer,
    Callback<Any?>, ActivityResultHandler, PostMessageListener, ImageListener, InsetsListener, MessageHandler,
    ReplyHandler {

    /**
     * Makes the builder the target with type 1, so attach takes the stream-update branch for it.
     */
    constructor(owner: CaptureOwner?, builder: StreamSessionBuilder) : this(builder, 1)

    /** Отправляет пакет событий POST-запросом в сжатом виде и разбирает ответ сервера. */
    @Throws(IOException::class)
    fun send(request: TransportRequest): TransportResponse {
        // The target must be the backend, which supplies the read timeout and the JSON encoder;
        // the connect timeout is fixed at 30000 ms.
        val backend = target as TransportBackend
        val url = request.url as URL
        val tag = TransportLog.tag("CctTransportBackend")
        // Checking loggability first skips building the formatted message when that level is
        // switched off.
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        // openConnection only creates the connection object. The network is first touched when the
        // output stream is requested inside the try below, which is why connect failures are
        // caught there.
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeout
        connection.doOutput = true
        // Redirects are not followed automatically, so 301, 302 and 307 reach the check further
        // down and the new address is returned to the caller.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/")
        // These headers declare a gzip-compressed JSON body and accept a gzip reply; the reply is
        // decompressed only if the server actually marks it as gzip.
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        // The key header is sent only when the request carries a key; a null key adds no header.
        val apiKey = request.apiKey as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The nested use blocks close the gzip stream before the connection stream. Closing
            // the gzip stream writes its trailer, so this order is needed for the server to get a
            // complete body.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val encoder = backend.encoder
                    val batch = request.batch as LogBatch
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val config = encoder.config as JsonEncoderConfig
                    // The writer takes the encoder registries, the fallback encoder and the
                    // null-handling flag from the backend's config, so that config decides how the
                    // batch is serialized.
                    val objectWriter = JsonObjectWriter(
                        writer, config.objectEncoders, config.valueEncoders,
                        config.fallbackEncoder, config.ignoreNullValues
                    )
                    objectWriter.write(batch)
                    // finish completes the JSON document, and the explicit flush pushes the
                    // buffered characters into the gzip stream before the blocks close it.
                    objectWriter.finish()
                    objectWriter.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            // Failures to reach the host are reported as status 500 with no redirect URL and zero
            // wait, so the caller treats them like a server error.
            TransportLog.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return TransportResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            TransportLog.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return TransportResponse(500, null, 0L)
        } catch (e: EncodingFailure) {
            // Failures while encoding the batch are reported as 400 with no redirect URL and zero
            // wait.
            TransportLog.error(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return TransportResponse(400, null, 0L)
        } catch (e: IOException) {
            TransportLog.error(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return TransportResponse(400, null, 0L)
        }
        // Reading responseCode waits for the status line, and an IOException thrown here goes to
        // the caller, as the Throws annotation declares.
        val responseCode = connection.responseCode
        val statusTag = TransportLog.tag("CctTransportBackend")
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        // The two header values are logged at debug level only, and either may be null.
        TransportLog.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        TransportLog.debug(
            "CctTransportBackend", "Content-Encoding: %s",
            connection.getHeaderField("Content-Encoding")
        )
        // Only 301, 302 and 307 skip this block and reach the Location branch; every other status
        // code is handled inside it.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                // Any status other than 200, for example 404 or 503, returns at once with zero
                // wait and no body parsing.
                return TransportResponse(responseCode, null, 0L)
            }
            val response = connection.inputStream.use { inputStream ->
                val stream: InputStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                stream.use {
                    // Only the wait hint is kept from the parsed reply. For example, a reply
                    // asking for 60000 ms gives TransportResponse(200, null, 60000).
                    val nextRequestMillis =
                        BatchReply.fromReader(BufferedReader(InputStreamReader(it))).nextRequestWaitMillis
                    TransportResponse(responseCode, null, nextRequestMillis)
                }
            }
            return response
        }
        // Перенаправление: новый адрес берётся из заголовка Location.
        val location = connection.getHeaderField("Location")
        // A redirect result carries the status code, the new URL and zero wait, so the caller can
        // resend the request to that address.
        return TransportResponse(responseCode, URL(location), 0L)
    }

    override fun accept(value: Any?) {
        // Type 5 buffers the cues and may emit them; any other type passes the cues unchanged to
        // the target sink.
        when (type) {
            5 -> {
                val collector = target as CueCollector
                val cues = value as TimedCues
                // The sample keeps the cue start time and stores the cue list encoded together
                // with its duration.
                val sample = CueSample(cues.startTimeUs, CueEncoder.encode(cues.cues, cues.durationUs))
                // Every sample is added to pending, even one that is not emitted below.
                collector.pending.add(sample)
                val outputStart = collector.outputStartTimeUs
                // -9223372036854775807L означает, что время начала не задано.
                if (outputStart == -9223372036854775807L || cues.startTimeUs >= outputStart) {
                    // A sample is emitted when no start is set or when it starts at or after that
                    // start. With a start of 5000000 µs, cues at 4000000 stay only in pending,
                    // while cues at 5000000 are also output.
                    collector.output(sample)
                }
            }
            else -> (target as CueSink).onCues(value as TimedCues)
        }
    }

    /** Передаёт содержимое, вставленное через IME, в представление. */
    fun commitContent(info: ContentInfoHolder, flags: Int, extras: Bundle?): Boolean {
        val view = target as View
        var bundle = extras
        val sdk = Build.VERSION.SDK_INT
        // On SDK 25 and later, when bit 1 of flags is set, access to the content is requested
        // first. If that request throws, the content is not delivered and false is returned.
        if (sdk >= 25 && (flags and 1) != 0) {
            try {
                (info.impl as InputContent).requestAccess()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val parcelable = (info.impl as InputContent).unwrap() as Parcelable
            // The caller's extras are copied rather than modified, or a new bundle is created when
            // none was passed; the unwrapped content info is then stored in it.
            bundle = if (bundle == null) {
                Bundle()
            } else {
                Bundle(bundle)
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val content = info.impl as InputContent
        // The clip has a single item holding the content URI, labelled with the content's
        // description.
        val data = ClipData(content.getDescription(), ClipData.Item(content.contentUri()))
        val builder: ContentBuilder
        // From SDK 31 the platform builder is used; older versions fill the legacy builder's
        // fields directly. Both builders get source 2 and the same link URI and extras.
        if (sdk >= 31) {
            builder = PlatformContentBuilder(data, 2)
        } else {
            val legacy = LegacyContentBuilder()
            builder = legacy
            legacy.clip = data
            legacy.source = 2
        }
        builder.setLinkUri(content.linkUri())
        builder.setExtras(bundle)
        // Returns true only when receiveContent gives back null for the built payload.
        return ViewSupport.receiveContent(view, builder.build()) == null
    }

    override fun onImage(source: ImageSource) {
        // The pending counter is raised under the wrapper's lock, and the image is dispatched
        // after the lock is released, so the dispatch does not run while holding the lock.
        val wrapper = target as ImageReaderWrapper
        synchronized(wrapper.lock) {
            wrapper.pendingCount++
        }
        wrapper.dispatchImage(source)
    }

    override fun onMessage(message: Any?, reply: ChannelReply) {
        // Type 18 registers a new managed proxy under the identifier in args[0]; any other type
        // registers a Range built from args[1] and args[2]. Either way the reply is a list: a
        // single null on success, or three error fields on failure.
        when (type) {
            18 -> {
                val handler = target as ProxyApiHandler
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<*> = try {
                    handler.registrar.instanceManager.addDartInstance(identifier, ManagedProxy(handler))
                    ListFactory.single(null)
                } catch (e: Throwable) {
                    if (e is ChannelError) {
                        // A ChannelError keeps its own code, message and details; any other
                        // throwable is described by its class name, its text, and its cause plus
                        // stack trace.
                        ListFactory.of(arrayOf<Any?>(e.code, e.errorMessage, e.details))
                    } else {
                        ListFactory.of(
                            arrayOf(
                                e.javaClass.simpleName, e.toString(),
                                "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e)
                            )
                        )
                    }
                }
                reply.reply(wrapped)
            }
            else -> {
                val handler = target as ProxyApiHandler
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val lower = args[1] as Long
                val upper = args[2] as Long
                val wrapped: List<*> = try {
                    // The longs are narrowed with toInt, so values outside the Int range wrap; for
                    // example, 30 and 60 give Range(30, 60). Range rejects a lower bound above the
                    // upper one, and the catch turns that into an error reply.
                    handler.registrar.instanceManager.addDartInstance(
                        identifier,
                        Range(lower.toInt(), upper.toInt())
                    )
                    ListFactory.single(null)
                } catch (e: Throwable) {
                    if (e is ChannelError) {
                        ListFactory.of(arrayOf<Any?>(e.code, e.errorMessage, e.details))
                    } else {
                        ListFactory.of(
                            arrayOf(
                                e.javaClass.simpleName, e.toString(),
                                "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e)
                            )
                        )
                    }
                }
                reply.reply(wrapped)
            }
        }
    }

    override fun attach(completer: FutureCompleter): Any? {
        // Each branch hands the completer to its target's work and returns a label string for it;
        // none of the branches waits for the work to finish.
        when (type) {
            0 -> {
                val tracker = target as RequestTracker
                // Stores the completer on the tracker, and the returned label includes the
                // tracker's toString.
                tracker.completer = completer
                return "RequestCompleteListener[$tracker]"
            }
            1 -> {
                val builder = target as StreamSessionBuilder
                // The completer's hash is stored in the session tags under the stream-update key,
                // and the same hash in hex forms the returned label, so the tag and the label can
                // be matched.
                val hash: Int = completer.hashCode()
                (builder.session.options as MutableTagBundle).tags.put(
                    "androidx.camera.video.VideoCapture.streamUpdate",
                    hash
                )
                // The cancellation callback and the observer share one flag. The callback is
                // registered on a direct executor before the observer is added to the session.
                val cancelled = AtomicBoolean(false)
                val observer = StreamUpdateObserver(cancelled, completer, builder)
                completer.onCancelled(TaggedCallback(cancelled, builder, observer, 2), ExecutorSupport.direct())
                builder.session.addCaptureCallback(observer)
                return String.format(
                    "%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate",
                    completer.hashCode()
                )
            }
            11 -> {
                val runtime = target as CameraRuntime
                // The coordinator is shut down first; all cameras are then released under the
                // registry lock.
                runtime.coordinator.shutdown()
                val registry: CameraRegistry = runtime.registry
                val lock = registry.lock
                val future: ListenableResult = synchronized(lock) {
                    // With no cameras, any existing release future is reused; if there is none, an
                    // already completed null result is used.
                    if (registry.cameras.isEmpty()) {
                        registry.releaseFuture ?: CompletedFuture.NULL_RESULT
                    } else {
                        var pending = registry.releaseFuture
                        // Only one release future exists at a time. A second shutdown while one is
                        // pending reuses it and adds any newly present cameras to it.
                        if (pending == null) {
                            pending = FutureBuilder.create(DispatchResolver(registry, 19))
                            registry.releaseFuture = pending
                        }
                        // Cameras are moved into releasing before their release starts, and each
                        // release reports back through a task that carries the registry and the
                        // resource. The map is cleared inside the lock, so later callers see no
                        // cameras.
                        registry.releasing.addAll(registry.cameras.values)
                        for (resource in registry.cameras.values) {
                            resource.release().addListener(TaggedTask(18, registry, resource), ExecutorSupport.direct())
                        }
                        registry.cameras.clear()
                        pending
                    }
                }
                // When the chosen future is done, a runnable carrying the runtime and the
                // completer runs on the runtime's executor.
                future.addListener(TaggedRunnable(13, runtime, completer), runtime.executor)
                return "CameraX shutdownInternal"
            }
            else -> {
                val input = target as AudioInput
                // The release work goes to the input's own executor together with the completer,
                // and the label is returned without waiting.
                input.executor.execute(TaggedRunnable(19, input, completer))
                return "AudioSource-release"
            }
        }
    }

    override fun onReply(reply: Any?) {
        // Every branch decodes the reply the same way: a list with more than one element is an
        // error triple, a shorter list (empty ones included) is success with no value, and
        // anything else means the channel could not be reached. The branches differ only in the
        // callback type and the channel named in the failure.
        when (type) {
            17 -> {
                val callback = target as RemovalCallback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.create(ChannelError(code, errorMessage, details))
                        callback.invoke(Outcome(failure))
                    } else {
                        callback.invoke(Outcome(NoValue.VALUE))
                    }
                } else {
                    // A reply that is not a list, null included, becomes a failure with code
                    // channel-error, a message naming the channel, and empty details.
                    val failure = a0_2.j(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.PigeonInternalInstanceManager.removeStrongReference'.",
                        ""
                    )
                    callback.invoke(Outcome(failure))
                }
            }
            19 -> {
                val callback = target as ResultCallback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.create(ChannelError(code, errorMessage, details))
                        callback.invoke(Outcome(failure))
                    } else {
                        callback.invoke(Outcome(NoValue.VALUE))
                    }
                } else {
                    val failure = a0_2.j(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.AspectRatioStrategy.pigeon_newInstance'.",
                        ""
                    )
                    callback.invoke(Outcome(failure))
                }
            }
            20 -> {
                val callback = target as ResultCallback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.create(ChannelError(code, errorMessage, details))
                        callback.invoke(Outcome(failure))
                    } else {
                        callback.invoke(Outcome(NoValue.VALUE))
                    }
                } else {
                    val failure = a0_2.j(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Camera.pigeon_newInstance'.",
                        ""
                    )
                    callback.invoke(Outcome(failure))
                }
            }
            21 -> {
                val callback = target as ResultCallback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.create(ChannelError(code, errorMessage, details))
                        callback.invoke(Outcome(failure))
                    } else {
                        callback.invoke(Outcome(NoValue.VALUE))
                    }
                } else {
                    val failure = a0_2.j(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Camera2CameraControl.pigeon_newInstance'.",
                        ""
                    )
                    callback.invoke(Outcome(failure))
                }
            }
            22 -> {
                val callback = target as InstanceCallback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.create(ChannelError(code, errorMessage, details))
                        callback.invoke(Outcome(failure))
                    } else {
                        callback.invoke(Outcome(NoValue.VALUE))
                    }
                } else {
                    val failure = a0_2.j(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Camera2CameraInfo.pigeon_newInstance'.",
                        ""
                    )
                    callback.invoke(Outcome(failure))
                }
            }
            23 -> {
                val callback = target as InstanceCallback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.create(ChannelError(code, errorMessage, details))
                        callback.invoke(Outcome(failure))
                    } else {
                        callback.invoke(Outcome(NoValue.VALUE))
                    }
                } else {
                    val failure = a0_2.j(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraCharacteristics.pigeon_newInstance'.",
                        ""
                    )
                    callback.invoke(Outcome(failure))
                }
            }
            24 -> {
                val callback = target as InstanceCallback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.create(ChannelError(code, errorMessage, details))
                        callback.invoke(Outcome(failure))
                    } else {
                        callback.invoke(Outcome(NoValue.VALUE))
                    }
                } else {
                    val failure = a0_2.j(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraCharacteristicsKey.pigeon_newInstance'.",
                        ""
                    )
                    callback.invoke(Outcome(failure))
                }
            }
            25 -> {
                val callback = target as ResultCallback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.create(ChannelError(code, errorMessage, details))
                        callback.invoke(Outcome(failure))
                    } else {
                        callback.invoke(Outcome(NoValue.VALUE))
                    }
                } else {
                    val failure = a0_2.j(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraControl.pigeon_newInstance'.",
                        ""
                    )
                    callback.invoke(Outcome(failure))
                }
            }
            26 -> {
                val callback = target as InstanceCallback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.create(ChannelError(code, errorMessage, details))
                        callback.invoke(Outcome(failure))
                    } else {
                        callback.invoke(Outcome(NoValue.VALUE))
                    }
                } else {
                    val failure = a0_2.j(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraInfo.pigeon_newInstance'.",
                        ""
                    )
                    callback.invoke(Outcome(failure))
                }
            }
            27 -> {
                val callback = target as ResultCallback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.create(ChannelError(code, errorMessage, details))
                        callback.invoke(Outcome(failure))
                    } else {
                        callback.invoke(Outcome(NoValue.VALUE))
                    }
                } else {
                    val failure = a0_2.j(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraIntegerRange.pigeon_newInstance'.",
                        ""
                    )
                    callback.invoke(Outcome(failure))
                }
            }
            else -> {
                // Every type without its own branch above lands here and is treated as the
                // permissions-error channel.
                val callback = target as InstanceCallback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val errorMessage = reply[1] as String
                        val details = reply[2] as String?
                        val failure = FailureFactory.create(ChannelError(code, errorMessage, details))
                        callback.invoke(Outcome(failure))
                    } else {
                        callback.invoke(Outcome(NoValue.VALUE))
                    }
                } else {
                    val failure = a0_2.j(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraPermissionsError.pigeon_newInstance'.",
                        ""
                    )
                    callback.invoke(Outcome(failure))
                }
            }
        }
    }

    override fun applyInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
        // Insets for two type masks are merged with EdgeInsets.max, once with current visibility
        // and once ignoring visibility.
        val dispatcher = target as InsetsDispatcher
        val listeners = dispatcher.listeners
        val impl = insets.impl
        val systemInsets = EdgeInsets.max(impl.insetsOf(519), impl.insetsOf(64))
        val ignoringInsets = EdgeInsets.max(impl.insetsIgnoringVisibilityOf(519), impl.insetsIgnoringVisibilityOf(64))
        // Listeners are notified only when one of the merged values differs from the stored one,
        // so repeated identical insets cause no callbacks.
        if (systemInsets != dispatcher.systemInsets || ignoringInsets != dispatcher.ignoringInsets) {
            dispatcher.systemInsets = systemInsets
            dispatcher.ignoringInsets = ignoringInsets
            // Walking backwards means that if a listener removes itself during onInsetsChanged,
            // the indices still to be visited do not shift.
            for (i in listeners.size - 1 downTo 0) {
                val listener = listeners[i] as InsetsConsumer
                listener.systemInsets = systemInsets
                listener.ignoringInsets = ignoringInsets
                listener.onInsetsChanged()
            }
        }
        // The insets are returned unchanged, so nothing is consumed here.
        return insets
    }

    /** Переводит размер с учётом плотности экрана. */
    fun toPixels(size: Float): Float {
        // Multiplies by the density scale; for example, a scale of 2.0 turns 16 into 32.
        return (target as DensityHolder).density.scale() * size
    }

    override fun onActivityResult(result: Any?) {
        // The result must be of the expected result type, or the cast fails before the activity's
        // handler is called.
        PaywallActivity.j(target as PaywallActivity, result as PaywallResult)
    }

    override fun onPostMessage(
        view: WebView,
        message: PostedMessage,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: ReplyProxy
    ) {
        // Passes every argument unchanged to the bridge's static handler, with the target as its
        // receiver.
        WebViewJavaScriptBridge.a(target as WebViewJavaScriptBridge, view, message, sourceOrigin, isMainFrame, replyProxy)
    }

    override fun onReceived(data: Any?) {
        // The data must be a Boolean; null or any other type fails the cast before the target is
        // called.
        CommonKt.e(target as OnResultAny, data as Boolean)
    }
}
