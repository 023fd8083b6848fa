/*
 * Holds two untyped slots, primary and secondary, and implements many unrelated callback and
 * service interfaces by casting those slots to whatever each method needs, so an instance only
 * works for the methods that match how it was built. The constructors and initSlots choose the
 * slot contents: a database with an entity adapter, a context with a codec factory, a byte reader
 * with a CSS reader, arrays for the point arithmetic, a list of caption formats with an equally
 * long sink array, or two hash maps by default. Each method then routes its data through the
 * slots. Database queries read rows from the stored database, the WebVTT parser and the timestamp
 * search read bytes through the stored readers, and the remaining callbacks forward results to a
 * channel result, reply, capture pipeline or wrapped callback held in a slot. The lazily created
 * shared instance is built with kind 0, so it holds the two hash maps.
 */
package app.holder

import actions.Mode
import actions.ModeCallback

import adapters.EntityAdapter

import anchors.Anchor

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem

import androidx.work.impl.WorkDatabase_Impl

import arith.FieldMath

import audio.AudioRenderer
import audio.AudioSink
import audio.SilenceTrimmer

import bits.ByteOps

import boundaries.WordNavigator

import bytes.ByteReader
import bytes.Checks
import bytes.Colors
import bytes.Common
import bytes.Sink
import bytes.TimeAdjuster

import calls.RemoteCall

import capture.CaptureException

import captions.CaptionRenderer

import channels.Call
import channels.CallHandler
import channels.CallResult

import charsets.TextCharsets

import codecs.CodecFactory

import collect.ListOps

import com.lorradex.callbacks.DoneCallback
import com.lorradex.events.EventLog
import com.lorradex.watchers.ActivityWatcher
import com.google.android.gms.internal.ads.fa_2
import com.google.android.gms.internal.ads.q3_2
import com.google.android.gms.internal.ads.qh_2
import com.google.android.gms.internal.ads.v0_2
import com.google.android.gms.location.LocationRequest
import com.revenuecat.purchases.hybridcommon.ErrorContainer
import com.revenuecat.purchases.hybridcommon.OnResultAny

import compat.AppCompatHost
import compat.DelegateImpl
import compat.FadeListener

import converters.ListConverter

import cues.CueOutput

import curves.CachedPoint

import dev.fluttercommunity.plus.share.SharePlusPendingIntent

import devices.OutputDevices

import emoji.EditableSpannable
import emoji.EmojiCallback
import emoji.EmojiMetadata
import emoji.EmojiSpan
import emoji.ListenerHolder

import extractor.Captions
import extractor.SearchResult
import extractor.StreamInput
import extractor.TimestampSearch
import extractor.TrackHost
import extractor.TrackSink

import factories.ContextModule
import factories.ServiceFactory

import features.Feature

import frames.FrameSource

import futures.CompletionCallback

import holders.Trio

import imaging.CaptureError
import imaging.CaptureHandle
import imaging.CaptureRequest
import imaging.ErrorSink

import items.ItemBatch
import items.ItemsListener

import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.Collections
import java.util.Objects

import keys.KeySource

import layoutjson.JsonArray
import layoutjson.JsonContainer
import layoutjson.JsonNumber
import layoutjson.JsonObject
import layoutjson.JsonString

import listeners.BatchListener
import listeners.ListenerKey

import locations.CallbackBinder
import locations.LocationClient
import locations.LocationService
import locations.Parcels
import locations.RequestWrapper
import locations.ResultCallback
import locations.StatusCallback
import locations.UpdateRegistration
import locations.UpdateRequest

import media.MediaEvent
import media.MediaParseException
import media.MediaTypes
import media.TrackFormat
import media.TrackFormatBuilder

import metadata.MetadataDecoders
import metadata.MetadataRenderer

import motion.MotionRenderer

import mpeg.PsReader

import payloads.PayloadSource

import pending.PendingRequest

import playback.Renderer
import playback.RendererFactory
import playback.RendererListener

import processing.SampleFormat
import processing.SampleProcessor
import processing.SpeedProcessor

import providers.ValueProvider

import replies.Reply

import reporting.ErrorReporter

import requests.Request

import results.ChannelResult

import runtime.MainThread
import runtime.TimeSource

import services.ContextService

import shared.SharedConfig

import sharing.ShareResultManager

import slots.GroupCursor

import spans.SpanFactory

import storage.StoreQuery

import strings.TextCase

import subtitles.CueParser
import subtitles.ParseOptions

import support.ListenerOwner
import support.SupportDelegate
import support.TaskRunnable

import tags.TagRenderer

import tasks.TaskSource

import trace.SourceInfo

import video.VideoRenderer

import views.InsetsSupport
import views.ViewSupport

import webvtt.CssReader
import webvtt.CssRule
import webvtt.CueEntry
import webvtt.CueReader
import webvtt.VttHeader

/**
 * Which interface methods can be called depends entirely on what the chosen constructor stored. A
 * method whose casts don't match the slot contents throws ClassCastException.
 */
class SlotHolder() : DoneCallback, ServiceFactory, RemoteCall, CallHandler, CompletionCallback, ItemsListener,
    ModeCallback, WordNavigator, PayloadSource, CueParser, KeySource, RendererFactory, TimestampSearch, FrameSource,
    BatchListener, EmojiCallback, OnResultAny {

    /**
     * First slot. Its type depends on the constructor, and each method reads it back with a cast.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second slot, usually the helper, sink, reader or callback that the methods pair with the
     * primary value.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Takes the secondary value first, the reverse of the three-argument constructor, so callers
     * must pass the arguments in this order.
     */
    constructor(secondaryValue: Any?, primaryValue: Any?) : this() {
        secondary = secondaryValue
        primary = primaryValue
    }

    /**
     * The inOrder flag is never read. It only separates this signature from the two-argument one
     * so the arguments can be given primary first.
     */
    constructor(primaryValue: Any?, secondaryValue: Any?, inOrder: Boolean) : this() {
        primary = primaryValue
        secondary = secondaryValue
    }

    /**
     * Delegates to initSlots, so kind 21, kind 19 or any other value decides the slot types.
     */
    constructor(kind: Int) : this() { initSlots(kind) }

    /**
     * Stores the JSON object as the target that sendAnchorNames writes into and maps the index to
     * the key used there: 0 gives "top", 1 gives "bottom", and any other index logs an error and
     * keeps "top". Example: index 1 sets secondary to "bottom", so a later sendAnchorNames puts
     * its array under "bottom".
     */
    constructor(index: Int, json: JsonObject) : this() {
        primary = json
        var side = "top"
        if (index != 0) {
            if (index != 1) {
                Log.e("CCL", "horizontalAnchorIndexToAnchorName: Unknown horizontal index")
            } else {
                side = "bottom"
            }
        }
        secondary = side
    }

    /**
     * Starts from kind 21, so primary is a Trio and secondary a LongArray of 10, then hands both
     * to multiplyElements. That method casts the Trio's three fields to LongArray, so they must
     * hold arrays by then.
     */
    constructor(point: CachedPoint) : this(21) { multiplyElements(this, point) }

    /**
     * Kind 17 pairs the database with an EntityAdapter built with argument 6, and every other kind
     * uses 0. The database stays in primary for the query methods below.
     */
    constructor(database: WorkDatabase_Impl, kind: Int) : this() {
        when (kind) {
            17 -> {
                primary = database
                secondary = EntityAdapter(database, 6)
            }
            else -> {
                primary = database
                secondary = EntityAdapter(database, 0)
            }
        }
    }

    /**
     * Only kind 23 puts a CodecFactory into secondary. With any other kind secondary stays null,
     * and createRenderers on that instance fails at its cast.
     */
    constructor(context: Context, kind: Int) : this() {
        when (kind) {
            23 -> {
                primary = context
                secondary = CodecFactory(context, false)
            }
            else -> primary = context
        }
    }

    /**
     * Allocates one empty TrackSink slot per caption format in the list. createCaptionTracks fills
     * the slots by the same index and consumeCaptions passes the array on, so both must keep the
     * list's length.
     */
    constructor(list: List<*>) : this() {
        primary = list
        secondary = arrayOfNulls<TrackSink>(list.size)
    }

    /**
     * Chooses the slot types by kind: 21 for the point arithmetic, 19 for the subtitle parser
     * (byte reader in primary, CSS reader in secondary), and any other value for two empty hash
     * maps.
     */
    private fun initSlots(kind: Int) {
        when (kind) {
            21 -> {
                primary = Trio(13)
                secondary = LongArray(10)
            }
            19 -> {
                primary = ByteReader()
                secondary = CssReader()
            }
            else -> {
                primary = HashMap<Any?, Any?>()
                secondary = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * True when secondary holds a Boolean and false when it is null. Any other type in secondary
     * makes the cast throw instead of returning.
     */
    val isNotNull: Boolean
        get() = (secondary as Boolean?) != null

    companion object {
        /**
         * Created on the first getInstance call and returned unchanged by every later call.
         */
        @JvmField
        var mInstance: SlotHolder? = null

        @JvmField
        var sharedConfig: SharedConfig? = null

        /**
         * The method is synchronized on the companion, so the null check and the creation run
         * under one lock. Every caller gets the same kind-0 instance holding two hash maps.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): SlotHolder {
            if (mInstance == null) {
                synchronized(SlotHolder::class.java) {
                    mInstance = SlotHolder(0)
                }
            }
            return mInstance!!
        }

        /**
         * If bit 2 of flags is set, the offset is replaced by 0, and the icon offset is always
         * sent as 0. Example: flags 3 sends 0f because 3 and 2 is 2, while flags 1 sends the given
         * offset because 1 and 2 is 0.
         */
        @JvmStatic
        fun setAnchorWithDefault(
            slotHolder: SlotHolder,
            edge: Anchor,
            offset: Float,
            flags: Int
        ) {
            slotHolder.sendAnchorNames(edge, if (flags and 2 != 0) 0f else offset, 0f)
        }

        /**
         * Passes each of the holder's four arrays as the first argument of FieldMath.multiply,
         * with the other two arguments taken from the point. The Trio's first array goes with
         * coords.first and factor, its second with coords.second and coords.third, its third with
         * coords.third and factor, and secondary with coords.first and coords.second.
         */
        @JvmStatic
        fun multiplyElements(slotHolder: SlotHolder, layerParams: CachedPoint) {
            val point = slotHolder.primary as Trio
            (point.first as LongArray).let { first ->
            (layerParams.coords as Trio).let { other ->
            (layerParams.factor as LongArray).let { factor ->
                FieldMath.multiply(first, other.first as LongArray, factor)
                FieldMath.multiply(point.second as LongArray, other.second as LongArray, other.third as LongArray)
                FieldMath.multiply(point.third as LongArray, other.third as LongArray, factor)
                FieldMath.multiply(slotHolder.secondary as LongArray, other.first as LongArray, other.second as LongArray)
            }
        }}}
    }

    /**
     * Returns each distinct tag stored for the given work spec id, in cursor order. A null id is
     * bound as SQL NULL, and "= NULL" matches no rows, so the list comes back empty.
     */
    fun getTagsForWorkSpec(id: String?): ArrayList<String> {
        val database = primary as WorkDatabase_Impl
        // The statement has one bind slot. It is released in the finally block together with the
        // cursor, so both are given back even if reading a row throws.
        StoreQuery.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?").let { query ->
        if (id == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, id)
        }
        database.checkNotSuspended()
        database.query(query).let { cursor ->
        try {
            // Sizes the list to the row count, then copies column 0 of each row.
            ArrayList<String>(cursor.count).let { list ->
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
            return list }
        } finally {
            cursor.close()
            query.release()
        }}}}

    /**
     * Same pattern as getTagsForWorkSpec, but returns the ids of work specs that name the given id
     * as their prerequisite. The query has no DISTINCT, so repeated rows are not collapsed.
     */
    fun getDependentWorkSpecIds(id: String?): ArrayList<String> {
        val database = primary as WorkDatabase_Impl
        StoreQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?").let { query ->
            if (id == null) {
                query.bindNull(1)
            } else {
                query.bindString(1, id)
            }
            database.checkNotSuspended()
            database.query(query).let { cursor ->
                try {
                    ArrayList<String>(cursor.count).let {
                        while (cursor.moveToNext()) {
                            it.add(cursor.getString(0))
                        }
                        return it
                    }
                } finally {
                    cursor.close()
                    query.release()
                }
            }
        }
    }

    /**
     * Builds a new ContextService on each call from the module's context and a time source taken
     * from the provider in secondary. Nothing is cached between calls.
     */
    override fun get(): Any {
        return (primary as ContextModule).context.let {
            ContextService((it as Context),
                (secondary as ValueProvider).get() as TimeSource) }
    }

    /**
     * Returns the spannable that handle built, or null if handle has not yet applied a span.
     */
    override fun getResult(): Any? {
        return primary as EditableSpannable?
    }

    /**
     * Converts the batch to a list and sends it through the reply held in secondary.
     */
    override fun onItems(batch: ItemBatch) {
        val list = ListConverter.toList(batch)
        (secondary as Reply).send(list)
    }

    /**
     * Inserts each new list at index 0 of the accumulated list in primary and sends the whole
     * accumulated list every time, so newer batches come first. Example: starting empty, batches A
     * then B send [A] and then [B, A].
     */
    override fun onBatch(list: ArrayList<*>) {
        val batches = primary as ArrayList<Any?>
        batches.add(0, list)
        (secondary as Reply).send(batches)
    }

    /**
     * Registers for location updates for the listener held by the owner in primary, using the
     * request in secondary and completing through the given task. Whether the client lists the
     * feature "location_updates_with_callback" at version 1 or more decides which of two request
     * layouts is sent to the service.
     */
    override fun accept(o: Any?, o1: Any?) {
        val task = o1 as TaskSource
        val client = o as LocationClient
        val owner = primary as ListenerOwner
        val request = secondary as LocationRequest
        val holder = owner.currentHolder()
        val key = holder.key as ListenerKey
        // A null feature list, or one without a matching entry, leaves withCallback false, so the
        // older request form is used.
        val features = client.availableFeatures()
        var withCallback = false
        if (features != null) {
            var found: Feature? = null
            for (feature in features) {
                if ("location_updates_with_callback" == feature.name) {
                    found = feature
                    break
                }
            }
            if (found != null && found.version() >= 1L) {
                withCallback = true
            }
        }
        // Holding the lock on the client's listener map keeps the lookup, reuse and insertion of
        // the binder for this key together as one step.
        synchronized(client.listeners) {
            var existing = client.listeners.get(key) as CallbackBinder?
            val binder: CallbackBinder
            // Without the callback feature, an existing binder for the key is reused. Its owner's
            // holder is switched to the current one, and the previous holder's listener and key
            // are cleared. existing is then set to null.
            if (existing != null && !withCallback) {
                val existingOwner = existing.owner
                // The holder swap runs under the owner's own lock.
                synchronized(existingOwner) {
                    val current = existingOwner.holder as ListenerHolder
                    if (current !== holder) {
                        current.listener = null
                        current.key = null
                        existingOwner.holder = holder
                    }
                }
                binder = existing
                existing = null
            } else {
                // A new binder replaces the map entry for the key. In the callback form, any
                // previous binder stays in existing and is passed into the registration next to
                // the new one.
                binder = CallbackBinder(owner)
                client.listeners.put(key, binder)
            }
            // The callback form parcels a registration, the request and a StatusCallback binder,
            // and sends them with code 88.
            if (withCallback) {
                val service: qh_2 = client.service() as LocationService
                val tag = key.tag()
                val registration = UpdateRegistration(2, existing, binder, null, tag)
                val callback = StatusCallback(null, task)
                val parcel = service.R0()
                Parcels.writeTyped(parcel, registration)
                Parcels.writeTyped(parcel, request)
                parcel.writeStrongBinder(callback)
                service.X0(parcel, 88)
            } else {
                // The older form parcels a single UpdateRequest and sends it with code 59. That
                // request wraps the location request with Long.MAX_VALUE as its last argument and
                // carries a ResultCallback tied to the task and the binder.
                val service: qh_2 = client.service() as LocationService
                val wrapper = RequestWrapper(request, null, false, false, false, false, Long.MAX_VALUE)
                val callback = ResultCallback(task, binder)
                val tag = key.tag()
                val updateRequest = UpdateRequest(1, wrapper, null, binder, null, callback, tag)
                val parcel = service.R0()
                Parcels.writeTyped(parcel, updateRequest)
                service.X0(parcel, 59)
            }
        }
    }

    /**
     * Writes a four-element JSON array into the object in primary, under the key held in
     * secondary: the edge's side text, the horizontal name, the padding offset and the icon
     * offset. The index mapping matches the JSON constructor: 0 gives "top", 1 gives "bottom", and
     * anything else logs an error and keeps "top".
     */
    fun sendAnchorNames(edge: Anchor, paddingOffset: Float, iconOffset: Float) {
        var horizontal: String = "top"
        if (edge.index != 0) {
            if (edge.index != 1) {
                Log.e("CCL", "horizontalAnchorIndexToAnchorName: Unknown horizontal index")
            } else {
                horizontal = "bottom"
            }
        }
        (JsonArray(CharArray(0)) as JsonContainer).let { array ->
            array.add(JsonString.of(edge.side.toString()))
            array.add(JsonString.of(horizontal))
            array.add(JsonNumber(paddingOffset))
            array.add(
                JsonNumber(
                    iconOffset
                )
            )
            (primary as JsonObject).put(secondary as String?, array)
        }
    }

    /**
     * Posts the event to the handler in primary as a TaskRunnable bound to this holder. With no
     * handler, the event is dropped without any report.
     */
    fun postToHandler(event: MediaEvent) {
        val handler = primary as Handler?
        if (handler != null) {
            handler.post(TaskRunnable(21, this, event))
        }
    }

    /**
     * Builds the renderers in a fixed order (video, audio, captions, tags, motion, metadata), and
     * the returned array keeps that order. The video and audio renderers share the CodecFactory
     * from the kind-23 context constructor.
     */
    override fun createRenderers(
        handler: Handler,
        videoListener: RendererListener,
        audioListener: RendererListener,
        textListener: RendererListener,
        metadataListener: RendererListener
    ): Array<Renderer> {
        val list = ArrayList<Renderer>()
        val context = primary as Context
        val codecFactory = secondary as CodecFactory
        list.add(VideoRenderer(context, codecFactory, handler, videoListener))
        val sinkBuilder = v0_2(context, 2)
        Checks.checkState(!sinkBuilder.b)
        sinkBuilder.b = true
        // When no chain has been set, a default one is built with no extra processors, followed by
        // a silence trimmer and a speed processor.
        if (sinkBuilder.d == null) {
            val shared = Trio.SHARED
            val extraProcessors = arrayOfNulls<SampleProcessor>(0)
            val silenceTrimmer = SilenceTrimmer()
            val speedProcessor = SpeedProcessor()
            // The speed processor starts at speed and pitch 1.0, with every format UNSET, every
            // buffer set to the shared empty buffer, and a pending output sample rate of -1.
            speedProcessor.speed = 1.0f
            speedProcessor.pitch = 1.0f
            val unset = SampleFormat.UNSET
            speedProcessor.pendingInputFormat = unset
            speedProcessor.pendingOutputFormat = unset
            speedProcessor.inputFormat = unset
            speedProcessor.outputFormat = unset
            val emptyBuffer = SampleProcessor.EMPTY_BUFFER
            speedProcessor.buffer = emptyBuffer
            speedProcessor.shortBuffer = emptyBuffer.asShortBuffer()
            speedProcessor.outputBuffer = emptyBuffer
            speedProcessor.pendingOutputSampleRate = -1
            val chain = Trio()
            // The processor array holds the extra processors first, then the trimmer, then the
            // speed processor. Example: with zero extras it has length 2, the trimmer at index 0
            // and the speed processor at 1.
            val processors = arrayOfNulls<SampleProcessor>(extraProcessors.size + 2)
            chain.first = processors
            System.arraycopy(extraProcessors, 0, processors, 0, extraProcessors.size)
            chain.second = silenceTrimmer
            chain.third = speedProcessor
            processors[extraProcessors.size] = silenceTrimmer
            processors[extraProcessors.size + 1] = speedProcessor
            sinkBuilder.d = chain
        }
        if (sinkBuilder.f == null) {
            sinkBuilder.f = OutputDevices(context)
        }
        // The sink is built from the finished builder and handed to the audio renderer.
        val audioSink = AudioSink(sinkBuilder)
        list.add(AudioRenderer(context, codecFactory, handler, audioListener, audioSink))
        list.add(CaptionRenderer(textListener, handler.looper))
        list.add(TagRenderer(metadataListener, handler.looper))
        list.add(MotionRenderer())
        val decoders = MetadataDecoders.DEFAULT
        list.add(MetadataRenderer(decoders))
        return list.toTypedArray()
    }

    /**
     * Parses WebVTT bytes with the reader in primary. It validates the header, skips the rest of
     * the header block, and then reads blocks until input ends, each classified as a note, a style
     * block or a cue. Style rules from earlier blocks are passed to each later cue, and the cues
     * and their times are delivered through CueOutput.
     */
    override fun parse(bytes: ByteArray, offset: Int, length: Int, options: ParseOptions, output: Sink) {
        val reader = primary as ByteReader
        // The limit is offset + length, so reads stop at the end of the given slice rather than
        // the end of the array.
        reader.reset(offset + length, bytes)
        reader.setPosition(offset)
        val styles = ArrayList<CssRule>()
        try {
            VttHeader.validate(reader)
        } catch (e: MediaParseException) {
            // A header error is rethrown as IllegalArgumentException, the same type used for a
            // misplaced style block.
            throw IllegalArgumentException(e)
        }
        // Stops at the first empty line, or at end of input because isEmpty is true for null.
        while (!TextUtils.isEmpty(reader.readLine(TextCharsets.UTF8))) {}
        val cues = ArrayList<CueEntry>()
        while (true) {
            // block types: 0 end of input, 1 comment, 2 style block, 3 cue
            var blockStart = 0
            var blockType = -1
            // Classifies one line: null means end of input, exactly "STYLE" starts a style block,
            // a line starting with "NOTE" starts a comment, and anything else starts a cue. Every
            // branch sets a type, so the loop body runs once.
            while (blockType == -1) {
                blockStart = reader.position
                val line = reader.readLine(TextCharsets.UTF8)
                blockType = if (line == null) {
                    0
                } else if ("STYLE" == line) {
                    2
                } else if (line.startsWith("NOTE")) {
                    1
                } else {
                    3
                }
            }
            // Rewinds to the block's first line so each handler reads it again. The cue handler
            // needs that line as its identifier or timing line.
            reader.setPosition(blockStart)
            if (blockType == 0) {
                break
            }
            if (blockType == 1) {
                while (!TextUtils.isEmpty(reader.readLine(TextCharsets.UTF8))) {}
                continue
            }
            if (blockType == 2) {
                // Style blocks are accepted only before the first cue. A later one aborts the
                // whole parse.
                if (!cues.isEmpty()) {
                    throw IllegalArgumentException("A style block was found after the first cue.")
                }
                // Consumes the STYLE line and finds the block's end at the next empty line. The
                // CSS buffer then gets a limit at that end, so CSS tokens cannot run into the
                // following cue.
                reader.readLine(TextCharsets.UTF8)
                val css = secondary as CssReader
                val cssBuffer = css.buffer
                val builder = css.builder
                builder.setLength(0)
                val styleStart = reader.position
                while (!TextUtils.isEmpty(reader.readLine(TextCharsets.UTF8))) {}
                cssBuffer.reset(reader.position, reader.data)
                cssBuffer.setPosition(styleStart)
                val rules = ArrayList<CssRule>()
                // Each pass reads one ::cue rule. The loop ends at the first text that is not a
                // valid selector followed by "{", so anything after a malformed rule in the same
                // block is ignored.
                while (true) {
                    CssReader.skipBlanks(cssBuffer)
                    // "::cue" followed by "{" gives an empty selector, which matches every cue.
                    // "::cue(x)" gives the trimmed text inside the parentheses, and any other form
                    // gives null. Example: "::cue(c.red) {" yields the selector "c.red".
                    var selector: String?
                    if (cssBuffer.bytesLeft() >= 5 && "::cue" == cssBuffer.readString(5, TextCharsets.UTF8)) {
                        val tokenStart = cssBuffer.position
                        val token = CssReader.nextToken(cssBuffer, builder)
                        if (token != null) {
                            // The brace is put back so the check below reads it again as the rule
                            // opener.
                            if ("{" == token) {
                                cssBuffer.setPosition(tokenStart)
                                selector = ""
                            } else {
                                if ("(" == token) {
                                    // Scans forward to the first ')' and steps back one, so the
                                    // read stops just before it and the next token must be ")".
                                    // Example: with ')' at index 12, closeIndex ends at 13 and
                                    // then 12. If no ')' is found, it ends at the limit minus one.
                                    var closeIndex = cssBuffer.position
                                    val limit = cssBuffer.limit
                                    var closed = false
                                    while (closeIndex < limit && !closed) {
                                        closed = cssBuffer.data[closeIndex].toInt().toChar() == ')'
                                        closeIndex++
                                    }
                                    closeIndex--
                                    selector = cssBuffer.readString(closeIndex - cssBuffer.position, TextCharsets.UTF8).trim()
                                } else {
                                    selector = null
                                }
                                if (")" != CssReader.nextToken(cssBuffer, builder)) {
                                    selector = null
                                }
                            }
                        } else {
                            selector = null
                        }
                    } else {
                        selector = null
                    }
                    if (selector == null || "{" != CssReader.nextToken(cssBuffer, builder)) {
                        break
                    }
                    // A fresh rule has empty targets and -1 in the style fields that later
                    // declarations set to 1, 2 or 3.
                    val rule = CssRule()
                    rule.targetId = ""
                    rule.targetTag = ""
                    rule.targetClasses = Collections.emptySet()
                    rule.targetVoice = ""
                    rule.fontFamily = null
                    rule.hasFontColor = false
                    rule.hasBackgroundColor = false
                    rule.linethrough = -1
                    rule.underline = -1
                    rule.bold = -1
                    rule.italic = -1
                    rule.fontSizeUnit = -1
                    rule.rubyPosition = -1
                    rule.combineUpright = false
                    // Splits the selector into its parts. A bracketed suffix that matches SELECTOR
                    // sets the voice from its group 1. In the rest, text before '#' is the tag,
                    // text after '#' is the id, and every dot-separated piece after the first is a
                    // class. Example: "c#id.red.big" gives tag "c", id "id" and classes {red,
                    // big}.
                    if ("" != selector) {
                        var target: String = selector
                        val voiceStart = target.indexOf('[')
                        if (voiceStart != -1) {
                            val matcher = CssReader.SELECTOR.matcher(target.substring(voiceStart))
                            if (matcher.matches()) {
                                rule.targetVoice = matcher.group(1)!!
                            }
                            target = target.substring(0, voiceStart)
                        }
                        val level = Common.level
                        val parts = target.split(Regex("\\.")).toTypedArray()
                        val element = parts[0]
                        val idStart = element.indexOf('#')
                        if (idStart != -1) {
                            rule.targetTag = element.substring(0, idStart)
                            rule.targetId = element.substring(idStart + 1)
                        } else {
                            rule.targetTag = element
                        }
                        if (parts.size > 1) {
                            val count = parts.size
                            Checks.checkArgument(count <= parts.size)
                            val classes = Arrays.copyOfRange(parts, 1, count)
                            rule.targetClasses = HashSet(Arrays.asList(*classes))
                        }
                    }
                    // Reads declarations until "}" or end of input. Each one must have the form
                    // name, ":", value and end with ";" or "}" to take effect.
                    var finished = false
                    var lastToken: String? = null
                    while (!finished) {
                        val declarationStart = cssBuffer.position
                        lastToken = CssReader.nextToken(cssBuffer, builder)
                        finished = lastToken == null || "}" == lastToken
                        if (!finished) {
                            // Rewinds after the peek so the declaration's first token is read
                            // again as the property name.
                            cssBuffer.setPosition(declarationStart)
                            CssReader.skipBlanks(cssBuffer)
                            val property = CssReader.propertyName(cssBuffer, builder)
                            if ("" != property && ":" == CssReader.nextToken(cssBuffer, builder)) {
                                CssReader.skipBlanks(cssBuffer)
                                val valueBuilder = StringBuilder()
                                var value: String? = null
                                // Joins value tokens until ";" or "}", then rewinds so the
                                // terminator is read again below. If input ends first, value stays
                                // null and the declaration is dropped.
                                while (true) {
                                    val valueStart = cssBuffer.position
                                    val part = CssReader.nextToken(cssBuffer, builder) ?: break
                                    if ("}" != part && ";" != part) {
                                        valueBuilder.append(part)
                                        continue
                                    }
                                    cssBuffer.setPosition(valueStart)
                                    value = valueBuilder.toString()
                                    break
                                }
                                if (value != null && "" != value) {
                                    // A ";" is consumed. A "}" is put back so the outer loop ends
                                    // the rule. Any other token leaves the declaration unapplied.
                                    val endStart = cssBuffer.position
                                    val end = CssReader.nextToken(cssBuffer, builder)
                                    var terminated = true
                                    if (";" != end) {
                                        if ("}" != end) {
                                            terminated = false
                                        } else {
                                            cssBuffer.setPosition(endStart)
                                        }
                                    }
                                    if (terminated) {
                                        // Unknown properties are ignored, and for known ones only
                                        // the listed values change the rule. Example: a
                                        // font-weight other than "bold" leaves bold at -1.
                                        when (property) {
                                            "color" -> {
                                                rule.fontColor = Colors.parse(value, true)
                                                rule.hasFontColor = true
                                            }
                                            "background-color" -> {
                                                rule.backgroundColor = Colors.parse(value, true)
                                                rule.hasBackgroundColor = true
                                            }
                                            "ruby-position" -> {
                                                // "over" stores 1 and "under" stores 2. Any other
                                                // value keeps -1.
                                                if ("over" == value) {
                                                    rule.rubyPosition = 1
                                                } else if ("under" == value) {
                                                    rule.rubyPosition = 2
                                                }
                                            }
                                            "text-combine-upright" -> {
                                                // True for "all" or for any value starting with
                                                // "digits", such as "digits 2".
                                                rule.combineUpright = "all" == value || value.startsWith("digits")
                                            }
                                            "text-decoration" -> {
                                                if ("underline" == value) {
                                                    rule.underline = 1
                                                }
                                            }
                                            "font-family" -> {
                                                rule.fontFamily = TextCase.lower(value)
                                            }
                                            "font-weight" -> {
                                                if ("bold" == value) {
                                                    rule.bold = 1
                                                }
                                            }
                                            "font-style" -> {
                                                if ("italic" == value) {
                                                    rule.italic = 1
                                                }
                                            }
                                            "font-size" -> {
                                                // The value is lower-cased before matching. Group 2
                                                // selects the unit code (% gives 3, em gives 2, px
                                                // gives 1) and group 1 gives the size. Example: if
                                                // "1.5em" matches with groups "1.5" and "em", the
                                                // rule gets size 1.5 and unit 2.
                                                val matcher = CssReader.FONT_SIZE.matcher(TextCase.lower(value))
                                                if (!matcher.matches()) {
                                                    Checks.warn("WebvttCssParser", "Invalid font-size: '$value'.")
                                                } else {
                                                    val unit = matcher.group(2)!!
                                                    when (unit) {
                                                        "%" -> rule.fontSizeUnit = 3
                                                        "em" -> rule.fontSizeUnit = 2
                                                        "px" -> rule.fontSizeUnit = 1
                                                        else -> throw IllegalStateException()
                                                    }
                                                    rule.fontSize = matcher.group(1)!!.toFloat()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A rule is kept only when its block closed with "}". A rule cut off by end of
                    // input is dropped.
                    if ("}" == lastToken) {
                        rules.add(rule)
                    }
                }
                // Rules accumulate across all style blocks and are passed to each cue parsed
                // afterwards.
                styles.addAll(rules)
                continue
            }
            if (blockType == 3) {
                // A cue starts either with a line matching CUE_HEADER, or with an identifier line
                // followed by such a line, in which case the identifier is passed trimmed. If
                // neither line matches, both are consumed and no cue is added.
                val charset = TextCharsets.UTF8
                val line = reader.readLine(charset)
                var cue: CueEntry?
                if (line == null) {
                    cue = null
                } else {
                    val header = CueReader.CUE_HEADER
                    val matcher = header.matcher(line)
                    if (matcher.matches()) {
                        cue = CueReader.parse(null, matcher, reader, styles)
                    } else {
                        cue = null
                        val nextLine = reader.readLine(charset)
                        if (nextLine != null) {
                            val nextMatcher = header.matcher(nextLine)
                            if (nextMatcher.matches()) {
                                cue = CueReader.parse(line.trim(), nextMatcher, reader, styles)
                            }
                        }
                    }
                }
                if (cue != null) {
                    cues.add(cue)
                }
            }
        }
        // The result holds an unmodifiable copy of the cues, their start and end times interleaved
        // in cue order, and a sorted copy of those times. Example: cues at 0–2000000 and
        // 1000000–3000000 give [0, 2000000, 1000000, 3000000] and the sorted [0, 1000000, 2000000,
        // 3000000].
        val result = Trio()
        result.first = Collections.unmodifiableList(ArrayList(cues))
        result.second = LongArray(cues.size * 2)
        for (index in cues.indices) {
            val cue = cues[index]
            val slot = index * 2
            val times = result.second as LongArray
            times[slot] = cue.startTimeUs
            times[slot + 1] = cue.endTimeUs
        }
        val times = result.second as LongArray
        val sorted = Arrays.copyOf(times, times.size)
        result.third = sorted
        Arrays.sort(sorted)
        CueOutput.deliver(result, options, output)
    }

    /**
     * Calls i on the object in secondary repeatedly, starting from offset, until it returns an
     * index whose character is not whitespace, and returns that index. A result of -1, or one
     * equal to the text length, returns -1. Example: if i goes from 3 to 4, a space, and then to
     * 5, a letter, the method returns 5.
     */
    override fun nextStart(offset: Int): Int {
        val text = primary as CharSequence
        var index = offset
        do {
            index = (secondary as q3_2).i(index)
            if (index == -1 || index == text.length) {
                return -1
            }
        } while (Character.isWhitespace(text[index]))
        return index
    }

    /**
     * Reports a failed capture submission unless the request in the nested holder was aborted. The
     * id comes from the request's first pending entry. A CaptureException is reported as it is,
     * and any other throwable is first wrapped in a CaptureException with code 2. Aborted requests
     * return early, so they neither report nor advance the pipeline.
     */
    override fun onFailure(e: Throwable) {
        val handle = secondary as CaptureHandle
        val request = primary as SlotHolder
        if ((request.secondary as CaptureRequest).aborted) {
            return
        }
        val requestId = ((request.primary as ArrayList<*>)[0] as PendingRequest).requestId()
        if (e is CaptureException) {
            val delegate = handle.delegate
            val error = CaptureError(requestId, e)
            Objects.requireNonNull(delegate)
            MainThread.check()
            (delegate.target as ErrorSink).errorConsumer.accept(error)
        } else {
            val delegate = handle.delegate
            val wrapped = CaptureException(2, "Failed to submit capture request", e)
            val error = CaptureError(requestId, wrapped)
            Objects.requireNonNull(delegate)
            MainThread.check()
            (delegate.target as ErrorSink).errorConsumer.accept(error)
        }
        handle.pipeline.advance()
    }

    /**
     * If bit 4 of the metadata flags is set, nothing is applied. Otherwise the first call builds
     * one EditableSpannable, passing a Spannable directly and wrapping any other text in a
     * SpannableString. Later calls add their spans to that same object, which getResult returns.
     * The method returns true in every case.
     */
    override fun handle(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata): Boolean {
        if ((metadata.flags and 4) > 0) {
            return true
        }
        if (primary as EditableSpannable? == null) {
            primary = EditableSpannable(if (sequence is Spannable) sequence else SpannableString(sequence))
        }
        Objects.requireNonNull(secondary as SpanFactory?)
        val span = EmojiSpan(metadata)
        (primary as EditableSpannable).setSpan(span, start, end, 33)
        return true
    }

    /**
     * Takes the list from the FrameSource in primary. If the cursor in secondary has a parent of 0
     * or more, the method returns ListOps.plus of that parent group's source info, as the first
     * argument, and the list. A negative parent returns the inner list unchanged.
     */
    override fun collect(integer: Int?): List<*> {
        val list = (primary as FrameSource).collect(null)
        val cursor = secondary as GroupCursor
        val parent = cursor.parent
        if (parent < 0) {
            return list
        }
        return ListOps.plus(SourceInfo.build(cursor, integer, parent, cursor.groupSize(cursor.groups, parent)), list)
    }

    /**
     * Same as nextStart but calls j. Only -1 ends the search, so index 0 is a valid result.
     */
    override fun previousStart(offset: Int): Int {
        var index = offset
        do {
            index = (secondary as q3_2).j(index)
            if (index == -1) {
                return -1
            }
        } while (Character.isWhitespace((primary as CharSequence)[index]))
        return index
    }

    /**
     * Forwards to the wrapped callback first, then tears down the mode UI. It cancels a pending
     * popup show, fades the mode view to zero alpha, tells the host the mode finished and clears
     * actionMode. Finally it requests insets and calls updateState.
     */
    override fun onDestroy(mode: Mode) {
        (primary as ModeCallback).onDestroy(mode)
        val delegate = secondary as DelegateImpl
        if (delegate.modePopup != null) {
            delegate.window.decorView.removeCallbacks(delegate.showModePopup)
        }
        if (delegate.modeView != null) {
            val running = delegate.fadeAnim
            // A fade still running is cancelled before the new one starts, so two animations don't
            // act on the same view.
            if (running != null) {
                running.cancel()
            }
            val animator = ViewSupport.animate(delegate.modeView)
            animator.alpha(0.0f)
            delegate.fadeAnim = animator
            animator.setListener(FadeListener(this, 2))
        }
        (delegate.host as AppCompatHost).onSupportActionModeFinished(delegate.actionMode)
        delegate.actionMode = null
        val group = delegate.subDecor
        val tags = ViewSupport.viewTags
        InsetsSupport.request(group)
        delegate.updateState()
    }

    /**
     * Tests the character before the returned index rather than at it, so it accepts an index just
     * after a non-whitespace character. Example: in "ab cd", index 2 is accepted because 'b'
     * precedes it, while index 3 is skipped because a space precedes it.
     */
    override fun nextEnd(offset: Int): Int {
        var index = offset
        do {
            index = (secondary as q3_2).i(index)
            if (index == -1) {
                return -1
            }
        } while (Character.isWhitespace((primary as CharSequence)[index - 1]))
        return index
    }

    /**
     * Like nextEnd but calls j. Index 0 also returns -1, since no character precedes it to test.
     */
    override fun previousEnd(offset: Int): Int {
        var index = offset
        do {
            index = (secondary as q3_2).j(index)
            if (index == -1 || index == 0) {
                return -1
            }
        } while (Character.isWhitespace((primary as CharSequence)[index - 1]))
        return index
    }

    /**
     * Requests insets on the sub-decor, then returns whatever the wrapped callback answers.
     */
    override fun onPrepare(mode: Mode, menu: Menu): Boolean {
        val group = (secondary as DelegateImpl).subDecor
        val tags = ViewSupport.viewTags
        InsetsSupport.request(group)
        return (primary as ModeCallback).onPrepare(mode, menu)
    }

    override fun onCreate(mode: Mode, menu: Menu): Boolean {
        return (primary as ModeCallback).onCreate(mode, menu)
    }

    /**
     * Searches up to 20000 bytes, peeked from the current position without consuming input, for
     * the pack SCR nearest the target time. Results: -1 with the first SCR when even the first
     * pack is past the target, 0 with a byte position when the target lies inside the window, -2
     * with the last SCR when every pack is before it, and NONE when no SCR was read.
     */
    override fun search(input: StreamInput, targetTimestamp: Long): SearchResult {
        val position = input.position
        // The window is 20000 bytes, or the remaining input if that is shorter. Example: position
        // 990000 in a 1000000-byte input peeks 10000 bytes.
        val size = Math.min(20000L, input.length - position).toInt()
        val buffer = secondary as ByteReader
        buffer.resize(size)
        input.peek(0, buffer.data, size)
        var lastEnd = -1
        var lastPackStart = -1
        var lastScr = -9223372036854775807L
        while (buffer.bytesLeft() >= 4) {
            // Advances one byte at a time until the four bytes at the position equal the code this
            // loop treats as a pack start.
            if (ByteOps.readInt(buffer.position, buffer.data) != 442) {
                buffer.skip(1)
                continue
            }
            buffer.skip(4)
            val scr = PsReader.readScr(buffer)
            // The value lastScr starts with marks a missing SCR, so a pack without one is only
            // skipped over.
            if (scr != -9223372036854775807L) {
                val adjusted = (primary as TimeAdjuster).adjust(scr)
                // If this pack is past the target and no earlier SCR was seen, the result is -1
                // with this time. Otherwise the result points back at the previous pack, the last
                // one at or before the target.
                if (adjusted > targetTimestamp) {
                    if (lastScr == -9223372036854775807L) {
                        return SearchResult(-1, adjusted, position)
                    }
                    return SearchResult(0, -9223372036854775807L, position + lastPackStart)
                }
                // A pack within 100000 below the target is close enough, and the result points
                // just after its SCR.
                if (adjusted + 100000L > targetTimestamp) {
                    return SearchResult(0, -9223372036854775807L, position + buffer.position)
                }
                // lastPackStart is the buffer position just after this SCR, not the pack's first
                // byte.
                lastPackStart = buffer.position
                lastScr = adjusted
            }
            // skips the rest of the pack: stuffing, an optional system header and following non-pack packets
            val limit = buffer.limit
            run skip@{
                // Each truncated read jumps to the limit, which ends the outer loop because fewer
                // than 4 bytes then remain.
                if (buffer.bytesLeft() < 10) {
                    buffer.setPosition(limit)
                    return@skip
                }
                buffer.skip(9)
                // After 9 more bytes, the low three bits of the next byte give the number of
                // stuffing bytes to skip.
                val stuffing = buffer.readUnsignedByte() and 7
                if (buffer.bytesLeft() < stuffing) {
                    buffer.setPosition(limit)
                    return@skip
                }
                buffer.skip(stuffing)
                if (buffer.bytesLeft() < 4) {
                    buffer.setPosition(limit)
                    return@skip
                }
                // If the next four bytes equal this second code, that header is skipped using its
                // 2-byte length.
                if (ByteOps.readInt(buffer.position, buffer.data) == 443) {
                    buffer.skip(4)
                    val headerLength = buffer.readUnsignedShort()
                    if (buffer.bytesLeft() < headerLength) {
                        buffer.setPosition(limit)
                        return@skip
                    }
                    buffer.skip(headerLength)
                }
                while (buffer.bytesLeft() >= 4) {
                    val startCode = ByteOps.readInt(buffer.position, buffer.data)
                    // Stops at the next pack start, at code 441, or at four bytes whose first
                    // three are not 00 00 01. Other packets are skipped by their 2-byte length,
                    // clamped to the limit.
                    if (startCode == 442 || startCode == 441 || startCode ushr 8 != 1) {
                        break
                    }
                    buffer.skip(4)
                    if (buffer.bytesLeft() < 2) {
                        buffer.setPosition(limit)
                        break
                    }
                    val packetLength = buffer.readUnsignedShort()
                    buffer.setPosition(Math.min(buffer.limit, buffer.position + packetLength))
                }
            }
            // lastEnd marks where the last scanned pack and its packets ended. The -2 result
            // points there.
            lastEnd = buffer.position
        }
        if (lastScr != -9223372036854775807L) {
            return SearchResult(-2, lastScr, position + lastEnd)
        }
        return SearchResult.NONE
    }

    /**
     * Passes the error and the channel result in primary to the reporter held in secondary.
     */
    override fun onError(container: ErrorContainer) {
        ErrorReporter.report(secondary as ErrorReporter, container, primary as ChannelResult)
    }

    /**
     * Handles share calls on the manager in secondary, and requires map arguments. The method name
     * selects sharing text, a URI or files; any other name is answered as not implemented. A throw
     * from any branch, including a missing "text" or "uri", is reported through the catch.
     */
    override fun onMethodCall(call: Call, result: CallResult) {
        val delegate = primary as SupportDelegate
        val manager = secondary as ShareResultManager
        if (call.arguments !is Map<*, *>) {
            throw IllegalArgumentException("Map arguments expected")
        }
        val idle = manager.idle
        // Either branch leaves idle false and stores this call's result as the callback. Only the
        // busy branch first answers the earlier callback with the unavailable string.
        if (idle.compareAndSet(true, false)) {
            SharePlusPendingIntent.a = ""
            idle.set(false)
            manager.callback = result as ChannelResult
        } else {
            manager.callback?.success("dev.fluttercommunity.plus/share/unavailable")
            SharePlusPendingIntent.a = ""
            idle.set(false)
            manager.callback = result as ChannelResult
        }
        try {
            when (call.method) {
                "share" -> {
                    // "text" must be a non-null String, because the cast throws otherwise and the
                    // catch reports that as a share failure.
                    delegate.share(call.argument<Any>("text") as String, call.argument<String>("subject"))
                    return
                }
                "shareUri" -> {
                    delegate.share(call.argument<Any>("uri") as String, null)
                    return
                }
                "shareFiles" -> {
                    delegate.shareFiles(
                        call.argument<List<String>>("paths")!!,
                        call.argument<List<String>>("mimeTypes"),
                        call.argument<String>("text"),
                        call.argument<String>("subject")
                    )
                    return
                }
            }
            (result as ChannelResult).notImplemented()
        } catch (e: Throwable) {
            // Marks the manager idle and drops the stored callback before reporting the error, so
            // the next call takes the idle branch.
            idle.set(true)
            manager.callback = null
            (result as ChannelResult).error("Share failed", e.message, e)
        }
    }

    /**
     * Forwards the received value to the channel result in primary. Any value that is neither a
     * Boolean nor null makes the cast throw.
     */
    override fun onReceived(o: Any?) {
        val value = o as Boolean?
        (primary as ChannelResult).success(value)
    }

    /**
     * The value is only cast to Void? and otherwise ignored. A successful submit just advances the
     * capture pipeline in secondary.
     */
    override fun onSuccess(o: Any?) {
        o as Void?
        (secondary as CaptureHandle).pipeline.advance()
    }

    /**
     * Resets the buffer in secondary to the shared empty byte array, with a limit of its size.
     */
    override fun onSeekDone() {
        val buffer = secondary as ByteReader
        val empty = Common.EMPTY_BYTES
        buffer.reset(empty.size, empty)
    }

    /**
     * Reads a 9-byte header of two ints and one byte. The remaining data goes to Captions.consume
     * with the sink array only when all three values match. Shorter data is left unread; if the
     * values don't match, the rest is ignored and the 9 header bytes stay consumed.
     */
    fun consumeCaptions(timeUs: Long, data: ByteReader) {
        if (data.bytesLeft() >= 9) {
            val userDataStart = data.readInt()
            val identifier = data.readInt()
            val typeCode = data.readUnsignedByte()
            if (userDataStart == 434 && identifier == 1195456820 && typeCode == 3) {
                Captions.consume(timeUs, data, secondary as Array<TrackSink?>)
            }
        }
    }

    override fun onItemClicked(mode: Mode, item: MenuItem): Boolean {
        return (primary as ModeCallback).onItemClicked(mode, item)
    }

    /**
     * Returns the string in primary as the key, or null.
     */
    override fun key(): String? {
        return primary as String?
    }

    /**
     * Ignores the request and returns the byte array in secondary.
     */
    override fun payload(request: Request): Any? {
        return secondary as ByteArray?
    }

    /**
     * For each caption format, creates a track of type 3 on the host and checks that the MIME type
     * is cea-608 or cea-708. It then gives the new sink a format copied from the original with a
     * normalized MIME type and an id from the generator. Each sink is stored at its format's
     * index, where consumeCaptions later finds it.
     */
    fun createCaptionTracks(host: TrackHost, idGenerator: fa_2) {
        (secondary as Array<TrackSink?>).let {
            for (index in it.indices) {
                idGenerator.a()
                idGenerator.b()
                host.track(idGenerator.d, 3).let { sink ->
                    ((primary as List<*>)[index] as TrackFormat).let { format ->
                        format.sampleMime.also { mimeType ->
                            Checks.require("Invalid closed caption MIME type provided: $mimeType",
                                "application/cea-608" == mimeType || "application/cea-708" == mimeType)
                        }.let { mimeType ->
                            TrackFormatBuilder().apply {
                                idGenerator.b()
                                id = idGenerator.e
                                sampleMime = MediaTypes.normalize(mimeType)
                                selectionFlags = format.selectionFlags
                                language = format.language
                                accessibilityChannel = format.accessibilityChannel
                                initData = format.initData
                            }.let { sink.format(TrackFormat(it)) }
                        }
                    }
                    it[index] = sink
                }
            }
        }
    }

    override fun replacementMode(): Int {
        return 1
    }

    /**
     * Records the event name held in secondary, then checks the activity held weakly in primary.
     * The get() returns null once that activity has been collected.
     */
    override fun finish() {
        EventLog.record(secondary as String?)
        ActivityWatcher.check((primary as WeakReference<*>).get() as Activity?)
    }

    /**
     * Same as finish, but records the given string together with the event name.
     */
    override fun finishWith(s: String?) {
        EventLog.recordWith(secondary as String?, s)
        ActivityWatcher.check((primary as WeakReference<*>).get() as Activity?)
    }
}
