/*
 * Packs many unrelated zero-argument callbacks into one function class. Each y0_2 instance holds a
 * target object and a case number, and invoke casts the target to the type that case expects and
 * runs only that case's work. Most cases hand the target to a single library call. The longer ones
 * register a lifecycle observer, resume a recomposer's frame awaiter under its lock, list
 * classpath roots by parsing each jar's zip central directory, save state into a Bundle, and send
 * snapshot change notifications to per-scope callbacks. Nothing is shared between cases except the
 * fields of the target they are given.
 */
package androidx.lifecycle

import adapters.DataSource
import adapters.DataSourceAdapter
import android.view.ViewParent
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.saveable.SaveableHolder
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.platform.style.ShaderBrushSpan
import androidx.core.os.bundleOf
import com.google.android.gms.internal.ads.h1_2
import dismiss.DismissCallback
import dismiss.DismissHandler
import dismiss.DismissListener
import holders.ValueHolder
import host.LifecycleHost
import host.LifecycleHostObserver
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import model.Descriptor
import model.Descriptors
import modes.ModeSource
import okhttp3.Handshake
import okhttp3.internal.connection.ConnectPlan
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.ws.RealWebSocket
import okhttp3.internal.ws.WebSocketWriter
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toOkioPath
import okio.ZipFileSystem
import okio.buffer
import okio.internal.ResourceFileSystem
import okio.internal.ZipEntry
import okio.internal.buildIndex
import okio.internal.hex
import okio.internal.readEntry
import saving.BundleStateProvider
import share.ShareTarget
import tables.CodeTable

/**
 * A callable that pairs a target with caseId. The same class can therefore stand in for many
 * different lambdas, and caseId alone decides which one runs.
 */
class y0_2(
    val target: Any?,
    val caseId: Int
) : () -> Any? {
    /**
     * Dispatches on caseId. A target that is not the type its case casts to fails with
     * ClassCastException. Any caseId outside 0..22 falls through to the SnapshotStateObserver
     * branch.
     */
    override fun invoke(): Any? {
        when (caseId) {
            0 ->
                return x0_2.g(target as l1_2)

            1 -> {
                val host = target as LifecycleHost
                val lifecycle = host.lifecycle
                // A new observer is built for the host on each call and added to the host's
                // lifecycle.
                val observer = LifecycleHostObserver(host, 0)
                lifecycle.addObserver(observer)
                return Unit
            }

            2 -> {
                val descriptor = target as Descriptor
                // Derives a descriptor from the descriptor itself and its own parameter list.
                return Descriptors.derive(descriptor, descriptor.parameters)
            }

            3 -> {
                val modeSource = target as ModeSource
                val ordinal = modeSource.mode().ordinal
                // Ordinals 0 through 3 map to the same number. Any other ordinal throws
                // androidx.fragment.app.g0_2 rather than returning a default.
                return when (ordinal) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    3 -> 3
                    else -> throw androidx.fragment.app.g0_2()
                }
            }

            4 -> {
                val authority = "flutter.share_provider"
                val shareTarget = target as ShareTarget
                // The activity is preferred, and the context is used only when activity is null.
                val context = shareTarget.activity ?: shareTarget.context
                // For a package named a.b, this yields a.b.flutter.share_provider.
                return context.packageName + "." + authority
            }

            5 -> {
                return DataSourceAdapter(target as DataSource)
            }

            6 -> {
                return ((target as ValueHolder).value as CodeTable).lookup(34)
            }

            7 -> {
                val recomposer = target as Recomposer
                // The awaiter is fetched and the state is checked while holding recomposer.b, so
                // both reflect the same moment.
                val awaiter = synchronized(recomposer.b) {
                    val continuation = recomposer.t()
                    // Once the state is ShuttingDown or below, no awaiter is resumed. Instead the
                    // caller gets a CancellationException whose cause is recomposer.d.
                    if (recomposer.t.value <= Recomposer.State.ShuttingDown) {
                        val closeCause = recomposer.d
                        val exception = CancellationException("Recomposer shutdown; frame clock awaiter will never resume")
                        exception.initCause(closeCause)
                        throw exception
                    }
                    continuation
                }
                // Resuming happens after the lock is released, so the resumed code does not run
                // under recomposer.b. A null awaiter means there is nothing to resume.
                awaiter?.resume(Unit)
                return Unit
            }

            8 ->
                return target as ViewParent

            9 -> {
                val resourceFileSystem = target as ResourceFileSystem
                val classLoader = resourceFileSystem.classLoader
                val systemFileSystem = resourceFileSystem.systemFileSystem

                val fileRoots = ArrayList<Pair<FileSystem, Path>>()
                // Classpath resource directories with the file protocol become roots on the system
                // file system. Other protocols are dropped here.
                for (url in Collections.list(classLoader.getResources(""))) {
                    val root = if (url.protocol == "file") {
                        Pair(systemFileSystem, File(url.toURI()).toOkioPath())
                    } else {
                        null
                    }
                    if (root != null) {
                        fileRoots.add(root)
                    }
                }

                val jarRoots = ArrayList<Pair<FileSystem, Path>>()
                // Every jar exposing a manifest contributes one root, served by a ZipFileSystem
                // built from that jar's central directory.
                for (url in Collections.list(classLoader.getResources("META-INF/MANIFEST.MF"))) {
                    val urlString = url.toString()
                    var root: Pair<FileSystem, Path>? = null
                    if (urlString.startsWith("jar:file:")) {
                        val suffixStart = urlString.lastIndexOf("!")
                        if (suffixStart != -1) {
                            // For jar:file:/x/lib.jar!/META-INF/MANIFEST.MF, the substring is
                            // file:/x/lib.jar, which drops the jar: prefix and everything from the
                            // last '!'.
                            val zipPath = File(URI.create(urlString.substring(4, suffixStart))).toOkioPath()
                            val fileHandle = systemFileSystem.openReadOnly(zipPath)
                            val zipFileSystem = try {
                                // The record fields read below total 22 bytes, so a file shorter
                                // than that cannot hold one. A 100-byte file starts scanning at
                                // offset 78.
                                var scanOffset = fileHandle.size() - 22
                                if (scanOffset < 0L) {
                                    throw IOException("not a zip: size=" + fileHandle.size())
                                }
                                // The comment length is a 16-bit field, so the record cannot start
                                // more than 65536 bytes before the last possible position. The
                                // scan stops there, or at offset 0 for small files.
                                val stopOffset = Math.max(scanOffset - 65536L, 0L)
                                lateinit var record: h1_2
                                var commentByteCount = 0
                                // Scan backwards for the end of central directory record.
                                while (true) {
                                    val source = fileHandle.source(scanOffset).buffer()
                                    try {
                                        if (source.readIntLe() == 101010256) {
                                            val diskNumber = source.readShortLe().toInt() and 0xffff
                                            val diskWithCentralDir = source.readShortLe().toInt() and 0xffff
                                            val entryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                                            val totalEntryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                                            // Archives split over several disks are rejected, as
                                            // is any archive whose per-disk count differs from its
                                            // total count.
                                            if (entryCount != totalEntryCount || diskNumber != 0 || diskWithCentralDir != 0) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            // Skips four bytes that this code does not use.
                                            source.skip(4L)
                                            val centralDirectoryOffset = source.readIntLe().toLong() and 0xffffffffL
                                            commentByteCount = source.readShortLe().toInt() and 0xffff
                                            record = h1_2(commentByteCount, entryCount, centralDirectoryOffset)
                                            // The comment is read only to move past it, and its
                                            // text is discarded.
                                            source.readUtf8(commentByteCount.toLong())
                                            break
                                        }
                                    } finally {
                                        source.close()
                                    }
                                    // Each miss moves the candidate start back by one byte.
                                    // Throwing below stopOffset turns a missing signature into an
                                    // IOException.
                                    scanOffset--
                                    if (scanOffset < stopOffset) {
                                        throw IOException("not a zip: end of central directory signature not found")
                                    }
                                }

                                // A zip64 locator just before the record replaces its counts and offset.
                                val zip64LocatorOffset = scanOffset - 20
                                // The locator is only looked for when there is room for it before
                                // the record.
                                if (zip64LocatorOffset > 0L) {
                                    fileHandle.source(zip64LocatorOffset).buffer().use { locator ->
                                        if (locator.readIntLe() == 117853008) {
                                            val diskWithCentralDir = locator.readIntLe()
                                            val zip64RecordOffset = locator.readLongLe()
                                            // The locator must report exactly one disk, with the
                                            // directory on disk 0.
                                            if (locator.readIntLe() != 1 || diskWithCentralDir != 0) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            fileHandle.source(zip64RecordOffset).buffer().use { zip64 ->
                                                val signature = zip64.readIntLe()
                                                if (signature != 101075792) {
                                                    throw IOException(
                                                        "bad zip: expected " + 101075792.hex + " but was " + signature.hex
                                                    )
                                                }
                                                // Skips 12 bytes of fields before the disk numbers.
                                                // The record's two entry counts must still agree.
                                                zip64.skip(12L)
                                                val diskNumber = zip64.readIntLe()
                                                val diskWithCentralDirStart = zip64.readIntLe()
                                                val entryCount = zip64.readLongLe()
                                                if (entryCount != zip64.readLongLe() || diskNumber != 0 || diskWithCentralDirStart != 0) {
                                                    throw IOException("unsupported zip: spanned")
                                                }
                                                zip64.skip(8L)
                                                val centralDirectoryOffset = zip64.readLongLe()
                                                // The zip64 values replace the counts and offset
                                                // from the first record, while the comment length is
                                                // kept.
                                                record = h1_2(commentByteCount, entryCount, centralDirectoryOffset)
                                            }
                                        }
                                    }
                                }

                                val entries = ArrayList<ZipEntry>()
                                // Reads record.b central directory entries, starting at offset
                                // record.c.
                                fileHandle.source(record.c).buffer().use { source ->
                                    val entryCount = record.b
                                    var index = 0L
                                    while (index < entryCount) {
                                        val entry = source.readEntry()
                                        // Any local header that claims to start at or after
                                        // record.c is treated as a corrupt archive.
                                        if (entry.offset >= record.c) {
                                            throw IOException("bad zip: local file header offset >= central directory offset")
                                        }
                                        // Entries whose canonical path keepPath rejects are
                                        // skipped, so they never reach the index.
                                        if (ResourceFileSystem.keepPath(entry.canonicalPath)) {
                                            entries.add(entry)
                                        }
                                        index += 1L
                                    }
                                }
                                ZipFileSystem(zipPath, systemFileSystem, buildIndex(entries))
                            } catch (e: Throwable) {
                                try {
                                    fileHandle.close()
                                } catch (closeException: Throwable) {
                                    e.addSuppressed(closeException)
                                }
                                throw e
                            }
                            // After a successful build, errors from closing the handle are
                            // ignored.
                            try {
                                fileHandle.close()
                            } catch (ignored: Throwable) {
                            }
                            // Each jar is mounted at ResourceFileSystem.ROOT, not at the jar's own
                            // path.
                            root = Pair(zipFileSystem, ResourceFileSystem.ROOT)
                        }
                    }
                    if (root != null) {
                        jarRoots.add(root)
                    }
                }
                // Directory roots come before jar roots in the returned list.
                return fileRoots + jarRoots
            }

            10 ->
                return Handshake.a(target as () -> Any?)

            11 ->
                return ConnectPlan.b(target as Handshake)

            12 ->
                return Http2Connection.i(target as Http2Connection)

            13 ->
                return RealWebSocket.b(target as RealWebSocket)

            14 ->
                return RealWebSocket.a(target as WebSocketWriter)

            15 ->
                return RealWebSocket.c(target as kotlin.jvm.internal.y_2)

            16 -> {
                (target as DismissHandler).channel.invokeMethod("onDismiss", null, null)
                return Unit
            }

            17 -> {
                (target as DismissListener).channel.invokeMethod("onDismiss", null, null)
                return Unit
            }

            18 -> {
                (target as DismissCallback).channel.invokeMethod("onDismiss", null, null)
                return Unit
            }

            19 -> {
                val span = target as ShaderBrushSpan
                val sizeState = span.c
                // A shader is built only for a specified, non-empty size. Any other size yields
                // null.
                return if (sizeState.value != Size.Unspecified && !sizeState.value.isEmpty()) {
                    span.a.createShader(sizeState.value)
                } else {
                    null
                }
            }

            20 ->
                return (target as Array<Any?>).iterator()

            21 -> {
                val holder = target as SaveableHolder<Any?>
                val saver = holder.a
                // An uninitialized value fails with IllegalArgumentException. Otherwise the saver
                // runs with the holder as its receiver.
                val value = holder.d ?: throw IllegalArgumentException("Value should be initialized")
                return with(saver) { holder.save(value) }
            }

            22 -> {
                val provider = target as BundleStateProvider
                val bundle = bundleOf()
                provider.state.saveTo(bundle)
                // An empty bundle becomes null, so callers get a bundle only when something was
                // written.
                return if (!bundle.isEmpty) bundle else null
            }

            else -> {
                val observer = target as SnapshotStateObserver
                // Repeats the whole pass for as long as observer.b() returns true.
                do {
                    synchronized(observer.g) {
                        // observer.c is set for the duration of a pass. A call that finds it
                        // already set skips the pass, and the finally block clears it even if a
                        // callback throws.
                        if (!observer.c) {
                            observer.c = true
                            try {
                                val scopeMaps = observer.f
                                val content = scopeMaps.a
                                val size = scopeMaps.c
                                for (i in 0 until size) {
                                    val scopeMap = content[i] as SnapshotStateObserver.ObservedScopeMap
                                    val invalidated = scopeMap.g
                                    val onChanged = scopeMap.a
                                    val elements = invalidated.b
                                    val metadata = invalidated.a
                                    val lastGroup = metadata.size - 2
                                    // Walk the set's metadata groups and pass every occupied slot to the callback.
                                    if (lastGroup >= 0) {
                                        var group = 0
                                        while (true) {
                                            var slots = metadata[group]
                                            if ((slots.inv() shl 7 and slots and -9187201950435737472L) != -9187201950435737472L) {
                                                // For lastGroup = 2, groups 0 and 1 scan 8 slots,
                                                // because the negative difference inverts to a
                                                // non-negative number whose top bit is 0. Group 2
                                                // scans 7, because 0 inverts to -1 and its top bit
                                                // gives 1.
                                                val slotCount = 8 - ((group - lastGroup).inv() ushr 31)
                                                for (slot in 0 until slotCount) {
                                                    // A low byte under 128 marks the slot as occupied.
                                                    // Shifting right by 8 brings the next slot's byte
                                                    // into place.
                                                    if ((slots and 0xffL) < 128L) {
                                                        // Slot 3 of group 2 maps to element index 19,
                                                        // computed as 2 shl 3 plus 3.
                                                        onChanged.invoke(elements[(group shl 3) + slot])
                                                    }
                                                    slots = slots shr 8
                                                }
                                                // A count other than 8 only happens on the last
                                                // group, so the walk ends there.
                                                if (slotCount != 8) {
                                                    break
                                                }
                                            }
                                            if (group == lastGroup) {
                                                break
                                            }
                                            group++
                                        }
                                    }
                                    // Runs once per scope map, after all of that map's callbacks.
                                    invalidated.b()
                                }
                            } finally {
                                observer.c = false
                            }
                        }
                    }
                } while (observer.b())
                return Unit
            }
        }
    }
}
