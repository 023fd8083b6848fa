/*
 * Routes many unrelated callback interfaces through one class, where the constructor's integer
 * kind picks the behaviour inside each overridden method and target and extra carry that
 * behaviour's inputs. Each method casts target and extra to the types its chosen branch expects,
 * so the kind and those two objects must be created together. Some methods branch on kind, such as
 * a, apply, c, e and execute. The others always cast to one fixed pair of types. The branches
 * cover track selection, camera session and control setup, billing product mapping, platform
 * channel replies and event-store queries over SQLite.
 */
package app.dispatch

import camera.video.c1_2

import app.dispatch.m_2
import app.dispatch.p_2
import app.dispatch.q_2
import app.dispatch.s_2

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Point
import android.os.SystemClock

import app.async.t2_2

import d0.a2_2
import d0.c0_2
import d0.f0_2
import d0.s1_2
import d0.y1_2

import dk.d1_2
import dk.k0

import e7.q0_2

import app.pigeon.codec.b0_2

import j0.k1_2
import j0.l1_2
import j0.r0
import j0.y0_2
import j0.z0_2

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import jd.h0_2

import jk.g0_2
import jk.i0_2
import jk.j0_2
import jk.m0_2
import jk.z_2

import kc.a0_2
import kc.d0_2

import w.b1_2
import w.b2_2
import w.h2_2
import w.m1_2

import yg.l0_2

// Shared callback; [kind] selects which behaviour each method runs.
class TaskDispatcher(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val extra: Any?) :
    q_2,
    a5.j_2,
    k1_2,
    le.b_2,
    kc.u_2,
    ke.f_2,
    yj.c_2,
    h7.h_2,
    h7.g_2,
    a2_2,
    n0.a_2 {

    /**
     * Fixes kind at 16 so that e takes the branch that casts target to t0.e_2.
     */
    constructor(renderer: t0.e_2, config: c0_2) : this(16, renderer, config) {
    }

    /**
     * Fixes kind at 17 so that e takes the u0.e_2 renderer branch instead of the t0.e_2 one.
     */
    constructor(renderer: u0.e_2, config: c0_2) : this(17, renderer, config) {
    }

    /**
     * Builds one entry per track of the group, pairing each with supports[track]. Any nonzero kind
     * wraps each track in p_2 with the label from extra. Kind 0 first works out a pixel ceiling
     * from the viewport in params and marks each s_2 entry as within it or not.
     */
    override fun a(index: Int, group: q0_2, supports: IntArray): l0_2 {
        if (kind != 0) {
            val params = target as m_2
            val label = extra as String
            val builder = yg.x_2.q()
            for (track in 0 until group.a) {
                builder.a(p_2(index, group, track, params, supports[track], label))
            }
            return builder.f()
        }
        val params = target as m_2
        // Extra holds one flags value per group index, so it must have at least index + 1 entries.
        val flags = (extra as IntArray)[index]
        val viewWidth = params.e
        val viewHeight = params.f
        val mayRotate = params.g
        var maxPixels: Int
        // A viewport with either side at Integer.MAX_VALUE means no bound, and every track is then
        // treated as within the limit.
        if (viewWidth != Integer.MAX_VALUE && viewHeight != Integer.MAX_VALUE) {
            maxPixels = Integer.MAX_VALUE
            for (track in 0 until group.a) {
                val format = group.d[track]
                val width = format.s
                val height = format.t
                if (width > 0 && height > 0) {
                    val boundWidth: Int
                    val boundHeight: Int
                    // Swap the bounds when the orientation may change and the aspects differ.
                    if (mayRotate && (width > height) != (viewWidth > viewHeight)) {
                        boundHeight = viewWidth
                        boundWidth = viewHeight
                    } else {
                        boundWidth = viewWidth
                        boundHeight = viewHeight
                    }
                    // Cross-multiplying the two aspects decides which viewport side the format
                    // fills. For a 1280x720 format and a 1920x1080 bound, both products are
                    // 1382400. The first branch is taken, so x is 1920 and y comes from
                    // h7.s_2.g(1382400, 1280).
                    val widthProduct = width * boundHeight
                    val heightProduct = height * boundWidth
                    val point: Point
                    if (widthProduct >= heightProduct) {
                        point =
                            Point(boundWidth, h7.s_2.g(heightProduct, width))
                    } else {
                        point =
                            Point(h7.s_2.g(widthProduct, height), boundHeight)
                    }
                    val formatWidth = format.s
                    val pixels = formatWidth * height
                    // The 0.98 factor gives some slack: against a 1920x1080 point, a format counts
                    // only if it is at least 1881 wide and 1058 high. The smallest pixel count
                    // among such formats becomes the ceiling. If no format qualifies, the ceiling
                    // stays at MAX_VALUE.
                    if ((formatWidth >= (point.x.toFloat() * 0.98f).toInt()) && (height >= (point.y.toFloat() * 0.98f).toInt()) && pixels < maxPixels) {
                        maxPixels = pixels
                    }
                }
            }
        } else {
            maxPixels = Integer.MAX_VALUE
        }
        val builder = yg.x_2.q()
        for (track in 0 until group.a) {
            val format = group.d[track]
            val width = format.s
            val height = format.t
            // A format with an unknown side of -1 gets -1 pixels. It then fails the limit whenever
            // a real ceiling was found.
            val pixels = if (width != -1 && height != -1) width * height else -1
            val withinLimit =
                (maxPixels == Integer.MAX_VALUE) || (pixels != -1 && pixels <= maxPixels)
            builder.a(s_2(index, group, track, params, supports[track], flags, withinLimit))
        }
        return builder.f()
    }

    /**
     * Kind 18 runs two calls on the session around one on the surface and returns the session's m
     * result. Kind 20 passes a 3000 ms timeout built from TimeUnit. Kind 22 checks the gathered
     * surfaces. Every other kind reads capture settings from the first request.
     */
    override fun apply(input: Any?): ch.d_2 {
        return when (kind) {
            18 -> {
                val session = target as b1_2
                val surface = extra as y1_2
                session.b()
                surface.a()
                session.m()
            }
            20 -> {
                val control = target as w.l0_2
                val completer = extra as a5.l_2
                // TimeUnit.SECONDS.toMillis(3L) yields 3000, which is handed to je.g_2 along with
                // the completer and control.c.
                l0.o_2.e0(je.g_2(completer, control.c, TimeUnit.SECONDS.toMillis(3L), 3))
            }
            22 -> {
                val session = target as b2_2
                val surfaces = extra as ArrayList<*>
                val list = input as List<*>
                hl.a_2.p("SyncCaptureSessionBase", "[" + session + "] getSurface done with results: " + list)
                // An empty result list goes to n0.l_2 with an IllegalArgumentException, and the
                // capture session is not opened.
                if (list.isEmpty()) {
                    n0.l_2(IllegalArgumentException("Unable to open capture session without surfaces"), 1)
                } else if (list.contains(null)) {
                    // Only the first null is reported; its index picks the matching surface from
                    // extra, which must line up with the result list.
                    val closedIndex = list.indexOf(null)
                    val closed = y0_2("Surface closed", surfaces[closedIndex] as z0_2)
                    n0.l_2(closed, 1)
                } else {
                    n0.j_2.e(list)
                }
            }
            else -> {
                val owner = target as j0.b_2
                val requests = extra as ArrayList<*>
                val holder = owner.d as si.b_2
                // Reads two values from the first request's config, using defaults of 100 and 0
                // when unset. This needs at least one request in extra.
                val intValue = (requests[0] as r0).b.h(r0.j, 100) as Int
                val secondValue = (requests[0] as r0).b.h(r0.i, 0) as Int
                val pipeline = (holder.b as x0.d_2).u
                // A null pipeline skips the renderer call and passes an Exception to n0.l_2.
                if (pipeline != null) {
                    val renderer = pipeline.b as t0.e_2
                    n0.j_2.f(l0.o_2.e0(t2_2(renderer, intValue, secondValue)))
                } else {
                    val exception = Exception("Failed to take picture: pipeline is not ready.")
                    n0.l_2(exception, 1)
                }
            }
        }
    }

    /**
     * Converts a billing product query response into a jk.y_2 result and hands it to callback
     * through m0_2.a. Any list missing from the response becomes the shared tk.q_2.a value.
     */
    override fun b(result: kc.l_2, response: a0_2) {
        val client = target as jk.j_2
        val callback = extra as k0
        val list = response.a
        // Caches every returned product in client.f under its product id, so a later product with
        // the same id replaces an earlier one.
        if (list != null) {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next() as kc.t_2
                client.f[next.c] = next
            }
        }
        val mappedResult = rd.a_2.m(result)
        val empty = tk.q_2.a
        val products = if (list != null) {
            // The tk.m_2.v0(list, 10) value sizes the new list up front, and each product adds
            // exactly one entry to it.
            val productList = ArrayList<jk.x_2>(tk.m_2.v0(list, 10))
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next() as kc.t_2
                val description = next.g
                val name = next.f
                val productId = next.c
                // Only the exact type string "subs" gives SUBS; "inapp" and any other string fall
                // back to INAPP.
                val productType = if (next.d == "inapp") {
                    z_2.INAPP
                } else if (next.d == "subs") {
                    z_2.SUBS
                } else {
                    z_2.INAPP
                }
                val title = next.e
                val oneTimeOffer = next.a()
                // A product without a one-time offer gets a null price rather than an empty one.
                val oneTimePrice = if (oneTimeOffer == null) {
                    null as jk.t_2?
                } else {
                    val amount = oneTimeOffer.b
                    val formattedPrice = oneTimeOffer.a
                    val currencyCode = oneTimeOffer.c
                    jk.t_2(amount, formattedPrice, currencyCode)
                }
                val offerList = next.k
                val inappProductDetails = if (offerList == null) {
                    null as ArrayList<jk.t_2>?
                } else {
                    val offerPrices = ArrayList<jk.t_2>()
                    // Null entries in the offer list are dropped, so the price list can be shorter
                    // than offerList.
                    for (item in offerList) {
                        val offer = item as kc.q_2?
                        val price = if (offer == null) {
                            null as jk.t_2?
                        } else {
                            val amount = offer.b
                            val formattedPrice = offer.a
                            val currencyCode = offer.c
                            jk.t_2(amount, formattedPrice, currencyCode)
                        }
                        if (price != null) {
                            offerPrices.add(price)
                        }
                    }
                    offerPrices
                }
                val offers = next.j
                // A null subscription offer list stays null, which keeps it apart from a product
                // that has an empty list.
                val subscriptionOfferDetails = if (offers == null) null else {
                    val subscriptionOffers = ArrayList<i0_2>(tk.m_2.v0(offers, 10))
                    val offerIterator = offers.iterator()
                    while (offerIterator.hasNext()) {
                        val offer = offerIterator.next() as kc.s_2
                        val basePlanId = offer.a
                        val offerId = offer.b
                        val offerToken = offer.c
                        val offerTags = offer.e
                        val phases = offer.d
                        val phaseList = phases.a
                        val phaseDetails = ArrayList<jk.w_2>(tk.m_2.v0(phaseList, 10))
                        val phaseIterator = phaseList.iterator()
                        while (phaseIterator.hasNext()) {
                            val phase = phaseIterator.next() as kc.r_2
                            val billingCycleCount = phase.e
                            val recurrenceCode = phase.f
                            // Recurrence code 1 maps to INFINITE_RECURRING and 2 to
                            // FINITE_RECURRING. Any other code, including 0, becomes
                            // NON_RECURRING.
                            val recurrenceMode = if (recurrenceCode == 1) {
                                g0_2.INFINITE_RECURRING
                            } else if (recurrenceCode == 2) {
                                g0_2.FINITE_RECURRING
                            } else {
                                g0_2.NON_RECURRING
                            }
                            val amount = phase.b
                            val billingPeriod = phase.d
                            val formattedPrice = phase.a
                            val currencyCode = phase.c
                            phaseDetails.add(jk.w_2(billingCycleCount, recurrenceMode, amount, billingPeriod, formattedPrice, currencyCode))
                        }
                        val planDetails = offer.f
                        // The pricing-phase details are left null when offer.f is null.
                        val pricingPhases = planDetails?.let { jk.s_2(planDetails.a, planDetails.b) }
                        subscriptionOffers.add(i0_2(basePlanId, offerId, offerToken, offerTags, phaseDetails, pricingPhases))
                    }
                    subscriptionOffers
                }
                productList.add(jk.x_2(description, name, productId, productType, title, oneTimePrice, inappProductDetails, subscriptionOfferDetails))
            }
            productList
        } else empty

        val unfetched = response.b
        // Products the query could not fetch are reported by id only, each wrapped in j0_2 from
        // product.b.
        val unfetchedProducts = if (unfetched != null) {
            val unfetchedIds = ArrayList<j0_2>(tk.m_2.v0(unfetched, 10))
            for (product in unfetched as Iterable<d0_2>) {
                val productId = product.b
                unfetchedIds.add(j0_2(productId))
            }
            unfetchedIds
        } else empty

        m0_2.a(jk.y_2(mappedResult, products, unfetchedProducts), callback)
    }

    /**
     * Both branches hand provider to the observer in extra and ignore value. Kind 4 treats target
     * as s1_2, and any other kind treats it as d2.p_2.
     */
    override fun c(value: l1_2) {
        if (kind != 4) {
            val provider = target as d2.p_2
            val observer = extra as k1_2
            observer.c(provider)
            return
        }
        val provider = target as s1_2
        val observer = extra as k1_2
        observer.c(provider)
    }

    /**
     * Wraps the flags with collector.e into a d2.p_2 and passes it, with the event from extra, to
     * the listener supplied as value.
     */
    override fun d(value: Any?, flags: e7.n_2) {
        val collector = target as m7.e_2
        val event = extra as e7.g_2
        val listener = value as m7.b_2
        // The listener must also be an m7.h_2, or the cast on the next line throws.
        val tracker = d2.p_2(flags, collector.e)
        (listener as m7.h_2).d(event, tracker)
    }

    /**
     * Starts asynchronous work that will later complete the given completer and returns a label
     * string naming that work. Kind 5 only stores the completer in the shared reference so that
     * other code can complete it.
     */
    override fun e(completer: a5.i_2): Any {
        when (kind) {
            3 -> {
                val camera = target as d0.w_2
                val context = extra as Context
                val executor = camera.d
                // The start time from SystemClock.elapsedRealtime() is taken here, when the task
                // is queued, not when it runs.
                executor.execute(
                    d0.v_2(
                        camera, context, executor, 1,
                        completer, SystemClock.elapsedRealtime(),
                    ),
                )
                return "CameraX initInternal"
            }
            5 -> {
                val request = target as d0.b2_2
                val holder = extra as AtomicReference<Any?>
                holder.set(completer)
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
            }
            // Kinds 16 and 17 do the same work; they differ only in which renderer type target is
            // cast to. That kind is fixed by the secondary constructors.
            16, 17 -> {
                val config = extra as c0_2
                if (kind == 16) {
                    val renderer = target as t0.e_2
                    renderer.d(a0.h_2(renderer, config, completer), com.revenuecat.purchases.ui.revenuecatui.components.webview.e_2(2))
                } else {
                    val renderer = target as u0.e_2
                    renderer.d(a0.h_2(renderer, config, completer), com.revenuecat.purchases.ui.revenuecatui.components.webview.e_2(2))
                }
                return "Init GlRenderer"
            }
            19 -> {
                val control = target as w.l0_2
                val holder = extra as AtomicReference<Any?>
                // Runs on the executor returned by hl.a_2.G() rather than on an executor held by
                // the control.
                hl.a_2.G().execute(u0.d_2(control, holder, completer, 1))
                return "OnScreenFlashStart"
            }
            21 -> {
                val control = target as m1_2
                val action = extra as f0_2
                control.b.execute(u0.d_2(control, completer, action, 2))
                return "startFocusAndMetering"
            }
            else -> {
                // Every kind not listed above lands here and casts target to h2_2. A wrong kind
                // therefore fails with a ClassCastException rather than being skipped.
                val control = target as h2_2
                val setting = extra as o0.a_2
                control.b.execute(u0.d_2(control, completer, setting, 3))
                return "setZoomRatio"
            }
        }
    }

    /**
     * Kind 8 deletes stored events by id, while every other kind records a count for each key
     * under INVALID_PAYLOD. Both branches return null.
     */
    override fun execute(): Any? {
        if (kind != 8) {
            val guard = target as com.google.android.gms.internal.consent_sdk.c_2
            val counts = extra as HashMap<*, *>
            // Each map entry must be a String key with an Int value, because both are cast before
            // the store call.
            for (entry in counts.entries) {
                val store = guard.i as ke.c_2
                val count = (entry.value as Int).toLong()
                val key = entry.key as String
                (store as ke.h_2).e(count, ge.c_2.INVALID_PAYLOD, key)
            }
        } else {
            val guard = target as com.google.android.gms.internal.consent_sdk.c_2
            val ids = extra as Iterable<*>
            val store = guard.c as ke.h_2
            // An empty id collection skips building and running the delete statement.
            if (ids.iterator().hasNext()) {
                // The IN list is text built by ke.h_2.i from the ids and run through
                // compileStatement, with no bound arguments.
                val sql = "DELETE FROM events WHERE _id in " + ke.h_2.i(ids)
                val database = store.a()
                database.compileStatement(sql).execute()
            }
        }
        return null
    }

    /**
     * Replies to callback based on the channel reply. A list of zero or one items counts as
     * success with sk.b0_2.a. A longer list is read as code, message and optional details. A reply
     * that is not a list becomes a channel-error failure naming the channel.
     */
    override fun f(value: Any?) {
        val callback = target as b0_2
        val channelName = extra as String
        if (value is List<*>) {
            if (value.size <= 1) {
                val unit = sk.b0_2.a
                callback.invoke(sk.n_2(unit))
            } else {
                // A list of exactly two items reaches value[2] and throws
                // IndexOutOfBoundsException, so error replies need three slots.
                val code = value[0] as String
                val message = value[1] as String
                val details = value[2] as String?
                val failure = h0_2.X(kk.e_2(code, message, details))
                callback.invoke(sk.n_2(failure))
            }
        } else {
            val message = unnamed.f_2.k("Unable to establish connection on channel: '", channelName, "'.")
            val failure = h0_2.X(kk.e_2("channel-error", message, ""))
            callback.invoke(sk.n_2(failure))
        }
    }

    /**
     * Uses YUV output only when request.c.a() is true and info.d is set; every other case uses
     * DEFAULT.
     */
    override fun g(info: d0.l_2) {
        val processor = target as t0.e_2
        val request = extra as d0.b2_2
        val format: v0.f_2
        if (request.c.a()) {
            format = if (info.d) {
                v0.f_2.YUV
            } else v0.f_2.DEFAULT
        } else {
            format = v0.f_2.DEFAULT
        }
        val renderer: c1_2 = processor.a
        v0.i_2.d(renderer.c as AtomicBoolean, true)
        v0.i_2.c(renderer.e as Thread)
        // The renderer is reconfigured with renderer.b only when the chosen format differs from
        // the stored one, so a repeated call with the same format does nothing further.
        if (renderer.n as v0.f_2? != format) {
            renderer.n = format
            renderer.w(renderer.b)
        }
    }

    /**
     * Clears the listener's a flag before forwarding the result, so the flag is already false when
     * sink.i runs.
     */
    fun handleResult(result: dk.i_2) {
        val listener = target as a0.l_2
        val sink = extra as d1_2
        listener.a = false
        sink.i(result)
    }

    /**
     * Builds an entry from the format, detail and a label looked up for the collector's state and
     * period key, then stores it in the listener field chosen by data.b. Nothing happens when
     * collector.d is null.
     */
    override fun invoke(value: Any?) {
        val collector = target as m7.a_2
        val data = extra as x7.a0_2
        val listener = value as m7.h_2
        val periodKey = collector.d
        if (periodKey != null) {
            val format = data.c
            // A null format throws a NullPointerException here, before any field is written.
            Objects.requireNonNull(format)
            val detail = data.d
            val registry = listener.b
            val state = collector.b
            val label = registry.c(state, periodKey)
            val entry = com.google.android.gms.internal.consent_sdk.x_2(format, detail, label)
            // Slots 0 and 2 share one field; other slots are ignored.
            val slot = data.b
            // For example, slot 1 writes listener.p and slot 3 writes listener.q.
            if (slot != 0) {
                if (slot != 1) {
                    if (slot != 2) {
                        if (slot == 3) {
                            listener.q = entry
                        }
                    } else {
                        listener.o = entry
                    }
                } else {
                    listener.p = entry
                }
            } else {
                listener.o = entry
            }
        }
    }

    /**
     * Loads up to config.b events for the given context, then fills any remaining room with events
     * of the other priorities. It then attaches each event's metadata rows and returns the list in
     * its original order.
     */
    override fun apply_2(value: Any?): Any {
        val store = target as ke.h_2
        val context = extra as de.i_2
        val database = value as SQLiteDatabase
        val config = store.d
        val limit = config.b
        val events = store.d(database, context, limit)
        for (priority in ae.c_2.values()) {
            // The context's own priority was already loaded, so it is skipped. With a limit of 100
            // and 60 events loaded so far, the next priority may add at most 40.
            if (priority != context.c) {
                val remaining = config.b - events.size
                if (remaining <= 0) {
                    break
                }
                // Each extra query copies the context's a and b fields and swaps in only the
                // priority.
                val builder = de.i_2.a()
                builder.H(context.a)
                if (priority == null) {
                    throw NullPointerException("Null priority")
                }
                builder.d = priority
                builder.c = context.b
                events.addAll(store.d(database, builder.o(), remaining))
            }
        }
        val map = HashMap<Long, MutableSet<ke.g_2>>()
        // Collects every loaded id into one IN clause. For ids 4, 7 and 9 the clause reads
        // event_id IN (4,7,9).
        val sb = StringBuilder("event_id IN (")
        for (i in 0 until events.size) {
            val event = events[i] as ke.b_2
            sb.append(event.a)
            if (i < events.size - 1) {
                sb.append(',')
            }
        }
        sb.append(')')
        val cursor = database.query(
            "event_metadata",
            arrayOf("event_id", "name", "value"),
            sb.toString(),
            null as Array<String?>?,
            null as String?,
            null as String?,
            null as String?,
        )
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                // Rows are grouped per event id, so several metadata rows for one event end up in
                // a single set.
                val set = map.getOrPut(eventId) { HashSet() }
                set.add(ke.g_2(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close()
        }
        val listIterator = events.listIterator()
        while (listIterator.hasNext()) {
            val event = listIterator.next() as ke.b_2
            // Events without metadata rows are kept as loaded. The others are rebuilt from their
            // own builder with every name and value pair added.
            if (map.containsKey(event.a)) {
                val eventBuilder =
                    event.c.c()
                val metadata = map[event.a]!!
                val iterator = metadata.iterator()
                while (iterator.hasNext()) {
                    val pair = iterator.next()
                    eventBuilder.b(pair.a, pair.b)
                }
                val eventContext = event.b
                val rebuilt: de.h_2 = eventBuilder.e()
                // Replacing through the list iterator keeps each rebuilt event at the same
                // position and id.
                listIterator.set(ke.b_2(event.a, eventContext, rebuilt))
            }
        }
        return events
    }

}
