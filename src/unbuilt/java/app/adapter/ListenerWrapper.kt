/*
 * Adapts many unrelated callback interfaces onto one object that holds an untyped target and an
 * integer kind. Each callback casts the target to the type it expects and forwards to it. Future
 * results complete or fail a pending call, and video frame events update a renderer. Ad events
 * become SparseArray messages handed to the owning adapter's listener. Small helpers drive camera
 * quirks, audio attributes, text selection, keyboard focus and canvas transforms. The kind chosen
 * at construction must match the calls that arrive later, because a mismatched target makes the
 * cast throw ClassCastException.
 */
package app.adapter

import adevents.AdCloseListener
import adnetwork.AdErrorInfo
import adnetwork.AdHolder
import adnetwork.ExpressAdAdapter
import adnetwork.InterstitialAdHolder
import adnetwork.InterstitialAdapter
import adnetwork.NativeAdEntry
import adnetwork.NativeAdItem
import adnetwork.NativeAdLoader
import adnetwork.SplashAdapter
import adsupport.AdCallback
import adsupport.AdLog
import adview.AdEventChannel
import android.content.ClipDescription
import android.content.Context
import android.graphics.Region
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk
import androidx.media.AudioAttributesImpl
import androidx.media.AudioAttributesImplApi21
import backend.BackendRequest
import camera.CameraUseCase
import camera.ClosableResource
import cameracore.LensFacingFilter
import cameracore.QuirkSet
import cameraflash.AeModes
import canvas.CanvasState
import channels.MessageChannel
import collections.ArgLists
import com.google.android.gms.internal.ads.c91
import com.google.android.gms.internal.ads.jw0
import com.google.android.gms.internal.ads.po1
import com.google.android.gms.internal.ads.x71
import com.google.android.gms.internal.ads.y80
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.umeng.analytics.pro.a0_2
import common.Asserts
import common.BoundedBuffer
import content.ContentInfoImpl
import drawing.Errors
import drawing.SelectionAdjuster
import futures.ResultCallback
import app.callback.MultiCallback
import inject.AppModule
import inject.InstanceProvider
import logging.Logger
import messaging.MethodResult
import pigeon.CallbackResults
import pigeon.PendingCall
import pigeon.PigeonApiRegistrar
import pigeon.ReplyCallback
import pigeon.ReplyHandler
import privacy.PrivacySettings
import quirks.QuirkRegistry
import results.EmptyValue
import results.Outcome
import selection.VideoTarget
import support.VideoEncoderSession
import support.ViewRunnable
import tasks.KindedTask
import textfield.SelectionController
import textlayout.TextLayoutValue
import textrange.TextRanges
import validation.Checks
import video.FrameListener
import video.SurfaceEventTask
import video.VideoRenderer
import java.util.ArrayList
import java.util.LinkedHashSet

/**
 * Only onFailure, onSuccess, onNoAD, the list form of onADLoaded, onADClicked, onADExposure and
 * the kind-only constructor branch on kind; every other method ignores it and casts target
 * directly, so the caller must pair the wrapper with the right target.
 */
class ListenerWrapper(var target: Any?, val kind: Int) :
    ResultCallback, AdCallback, com.dexterous.flutterlocalnotifications.h_2,
    FrameListener, AdCloseListener, InstanceProvider, NativeADUnifiedListener,
    UnifiedInterstitialMediaListener,UnifiedInterstitialADListener,
    NativeExpressMediaListener,SplashADListener,
    x71 {

    companion object{
        /**
         * Volatile so that a write made on one thread is seen by reads on any other thread without
         * further locking.
         */
        @Volatile
        var  instance:ListenerWrapper?=null


        @Volatile
        var  sharedValue:Any?=null
    }



    /**
     * Uses kind 2 and stores the flash quirk from the set, or null when the set lacks it;
     * shouldUseTorch reads this value later and treats null as no quirk.
     */
    constructor(quirks: QuirkSet) : this(null, 2) {
        target = quirks.get(TorchFlashRequiredFor3aUpdateQuirk::class.java) as TorchFlashRequiredFor3aUpdateQuirk?
    }


    /**
     * Uses kind 8 and picks the content holder by API level: API 25 and above gets
     * ContentInfoImpl, and older levels get a BackendRequest carrying the same three values plus
     * 11.
     */
    constructor(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) : this(
        null,
        8
    ) {
        target = if (Build.VERSION.SDK_INT >= 25) {

            ContentInfoImpl(contentUri, description, linkUri)

        } else {

            BackendRequest(
                contentUri, description, linkUri, 11
            )
        }
    }


    fun doNothing() {}

    /**
     * Needs an AppModule target and builds a fresh BackendRequest on every call from that module's
     * context and two new KindedTask objects, so nothing is cached between calls.
     */
    override fun get(): Any {
        val context = (target as AppModule).context as Context
        val task = KindedTask(13)
        val task1 = KindedTask(12)
        return BackendRequest(context, task, task1, 23)
    }


    /**
     * Needs a VideoRenderer target; each skipped frame passes 0 and 1 to updateCounters.
     */
    override fun onFrameSkipped() {
        (target as VideoRenderer).updateCounters(0, 1)
    }


    /**
     * Kind 3 logs the error and terminates the encoder session. Kind 11 closes the resource
     * without looking at e. Every other kind, 14 included, fails the pending call with e, which
     * may be null.
     */
    override fun onFailure(e: Throwable?) {
        when (kind) {
            3 -> {
                Logger.warn("VideoEncoderSession", "VideoEncoder configuration failed.", e)
                (target as VideoEncoderSession).terminate()
            }
            11 -> (target as ClosableResource).close()
            14 -> CallbackResults.fail(target as PendingCall, e)
            else -> CallbackResults.fail(target as PendingCall, e)
        }
    }


    /**
     * Kinds 3 and 11 ignore success. All other kinds complete the pending call with null, so the
     * value o is always discarded.
     */
    override fun onSuccess(o: Any?) {
        when (kind) {
            3 -> {}
            11 -> {}
            14 -> CallbackResults.complete(null, target as PendingCall)
            else -> CallbackResults.complete(null, target as PendingCall)
        }
    }


    /**
     * The null check runs before the surface is read, so a render without a surface fails here
     * instead of posting a null surface.
     */
    override fun onSurfaceRendered() {
        val renderer = target as VideoRenderer

        Asserts.checkNotNull(renderer.surface)

        val slotHolder = renderer.slotHolder

        val surface = renderer.surface
        val handler = slotHolder.handler as Handler?
        if (handler != null) {

            // The timestamp is taken now rather than inside the task, so it records when rendering
            // was reported, not when the handler runs.
            val realtime = SystemClock.elapsedRealtime()
            handler.post(SurfaceEventTask(slotHolder, surface, realtime))

        }


        // This flag is set even when there is no handler and no task was posted.
        renderer.surfaceReported = true
    }


    /**
     * The channel is released only after the close event is sent, so the event still goes out on a
     * live channel.
     */
    override fun onAdClosed() {
        val channel = target as AdEventChannel
        Log.i(channel.tag, "onAdClosed")
        channel.sendEvent("onAdClosed")
        channel.release()
    }


    /**
     * The settings are wrapped with 19 and passed to y1 while holding the target's monitor, which
     * serializes this call with r on the same target.
     */
    override fun h(value: Any?) {

        val piab: po1 = target as y80

        val privacySettings = value as PrivacySettings
        synchronized(piab) {
            piab.y1(
                jw0(privacySettings, 19)
            )
        }
    }

    /**
     * Forwards the permission result unchanged as the method call's success value.
     */
    override fun g(granted: Boolean) {

        (target as MethodResult).success(granted)
    }

    /**
     * Answers the call with a fixed error code and message and no details object.
     */
    override fun a() {
        (target as MethodResult).error(
            "permissionRequestInProgress",
            "Another permission request is already in progress",
            null
        )
    }


    /**
     * Uses the same locking as h; the exception message, which may be null, is wrapped with 6
     * instead.
     */
    override fun r(e: Throwable) {
        val piab: po1 = target as y80
        val message = e.message
        synchronized(piab) { piab.y1(c91(message, 6)) }

    }


    /**
     * The target is the LinkedHashSet created for kind 10, so filters keep their insertion order;
     * -1 is rejected by checkArgument before anything is added.
     */
    @Suppress("UNCHECKED_CAST")
    fun addLensFacing(lensFacing: Int) {
        Checks.checkArgument("The specified lens facing is invalid.", lensFacing != -1)
        (target as LinkedHashSet<LensFacingFilter>).add(LensFacingFilter(lensFacing))
    }

    /**
     * With a null quirk the result is always false. With a quirk, API 27 gives true, and API 30
     * gives false only when AeModes.resolve returns 5.
     */
    fun shouldUseTorch(): Boolean {
        val quirk = target as TorchFlashRequiredFor3aUpdateQuirk?
        var useTorch = false


        if (quirk != null) {
            val characteristics = quirk.a

            // The torch is used unless the AE mode 5 is available on API 28+
            if (Build.VERSION.SDK_INT < 28 || AeModes.resolve(characteristics, 5) != 5) {
                useTorch = true
            }

        }



        Logger.debug("UseFlashModeTorchFor3aUpdate", "shouldUseFlashModeTorch: $useTorch")
        return useTorch
    }
    /**
     * Empty: of the interstitial video callbacks, only completion and error reach a listener.
     */
    override fun onVideoCached() {

    }

    override fun onVideoInit() {

    }

    override fun onVideoLoading() {

    }

    /**
     * Needs an InterstitialAdHolder target; when its listener is null the event is only logged.
     */
    override fun onVideoComplete() {
        AdLog.log("onVideoComplete")
        val holder = target as InterstitialAdHolder
        if (holder.listener != null) {
            val data = SparseArray<Any?>()
            // The empty map goes to a0_2.n together with 60005, the two keys used throughout this
            // class and Void::class.java, and the listener then receives that map.
            a0_2.n(
                60005,
                data,
                -99999987,
                -99999985,
                Void::class.java
            )
            holder.listener.apply(data)
        }
    }

    override fun onVideoStart() {

    }

    override fun onVideoPause() {

    }

    override fun onVideoReady(p0: Long) {

    }

    /**
     * Unlike the completion path, this map is filled inline: -99999987 gets 60010, -99999985 gets
     * the Void class, and 50006 gets the error wrapped in AdErrorInfo, even when adError is null.
     */
    override fun onVideoError(adError: AdError?) {
        AdLog.log("onVideoError adError = $adError")
        val holder = target as InterstitialAdHolder
        if (holder.listener != null) {
            val data = SparseArray<Any?>()
            data.put(-99999987, 60010)
            data.put(
                -99999985,
                Void::class.java
            )
            data.put(
                50006,
                AdErrorInfo(adError)
            )
            holder.listener.apply(data)
        }
    }

    /**
     * Kind 23 passes the error to NativeAdLoader.notifyError. Kind 24 targets an AdHolder, kind 26
     * an InterstitialAdapter, and any other kind a SplashAdapter. These last three send the same
     * three-entry map, and send nothing when the listener is null.
     */
    override fun onNoAD(adError: AdError?) {
        when (kind) {
            23 -> {
                AdLog.log("onNoAD adError = $adError")
                NativeAdLoader.notifyError(target as NativeAdLoader, adError)
            }
            24 -> {
                AdLog.log("onNoAD adError = $adError")
                val holder = target as AdHolder
                if (holder.listener != null) {
                    val data = SparseArray<Any?>()
                    data.put(-99999987, 60001)
                    data.put(
                        -99999985,
                        null
                    )
                    data.put(
                        50006,
                        AdErrorInfo(adError)
                    )
                    holder.listener.apply(data)
                }
            }
            26 -> {
                AdLog.log("adnOnError adError = $adError")
                val adapter = target as InterstitialAdapter
                if (adapter.listener != null) {
                    val data = SparseArray<Any?>()
                    data.put(-99999987, 60001)
                    data.put(
                        -99999985,
                        null
                    )
                    data.put(
                        50006,
                        AdErrorInfo(adError)
                    )
                    adapter.listener.apply(data)
                }
            }
            else -> {
                AdLog.log("onNoAD adError = $adError")
                val adapter = target as SplashAdapter
                if (adapter.listener != null) {
                    val data = SparseArray<Any?>()
                    data.put(-99999987, 60001)
                    data.put(
                        -99999985,
                        null
                    )
                    data.put(
                        50006,
                        AdErrorInfo(adError)
                    )
                    adapter.listener.apply(data)
                }
            }
        }
    }

    /**
     * Kind 23 forwards only ads[0], wrapped as a NativeAdItem under 50005, and sends nothing for a
     * null or empty list. Other kinds wrap every ad under 50015 and still send when the list is
     * empty. For example, three ads give one item with kind 23 and a three-entry list otherwise.
     */
    override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
        when (kind) {
            23 -> {
                AdLog.log("onADLoaded native list = $ads list.size = ${ads?.size ?: 0}")
                val loader = target as NativeAdLoader
                if (loader.listener != null && ads != null && ads.size > 0) {
                    val data = SparseArray<Any?>()
                    data.put(-99999987, 60000)
                    data.put(
                        -99999985,
                        null
                    )
                    val ad = ads[0]
                    val item = NativeAdItem()
                    // Each wrapper starts unreleased and gets a MultiCallback that points back at
                    // it, with 21 for a single item and 22 for list entries.
                    item.released = false
                    item.callback = MultiCallback(item, 21)
                    item.data = ad
                    data.put(
                        50005,
                        item
                    )
                    loader.listener.apply(data)
                }
            }
            else -> {
                AdLog.log("onADLoaded native list = $ads list.size = ${ads?.size ?: 0}")
                val holder = target as AdHolder
                if (holder.listener != null && ads != null) {
                    val data = SparseArray<Any?>()
                    data.put(-99999987, 60000)
                    data.put(
                        -99999985,
                        null
                    )

                    // Presized to the ad count, so the loop below adds entries without growing the
                    // list.
                    val entries = ArrayList<Any?>(ads.size)
                    for (ad in ads){
                        val entry = NativeAdEntry()
                        entry.released = false
                        entry.callback = MultiCallback(entry, 22)
                        entry.data = ad
                        entries.add(entry)
                    }
                    data.put(
                        50015,
                        entries
                    )



                    holder.listener.apply(data)
                }
            }
        }
    }

    override fun onADPresent() {

    }

    /**
     * Kind 26 reads the holder from an InterstitialAdapter, and any other kind from a
     * SplashAdapter. The message goes to the holder's listener, and the holder exists only after
     * onADReceive or the timestamp onADLoaded has run, so an earlier click is dropped.
     */
    override fun onADClicked() {
        when (kind) {
            26 -> {
                AdLog.log("onADClicked")
                val holder = (target as InterstitialAdapter).adHolder
                if (holder != null && holder.listener != null) {
                    val data = SparseArray<Any?>()
                    a0_2.n(
                        60004,
                        data,
                        -99999987,
                        -99999985,
                        Void::class.java
                    )
                    holder.listener.apply(data)
                }
            }
            else -> {
                AdLog.log("onADClicked")
                val holder = (target as SplashAdapter).adHolder
                if (holder != null && holder.listener != null) {
                    val data = SparseArray<Any?>()
                    a0_2.n(
                        60004,
                        data,
                        -99999987,
                        -99999985,
                        Void::class.java
                    )
                    holder.listener.apply(data)
                }
            }
        }
    }

    /**
     * Ignores kind and always casts to InterstitialAdapter; it sends code 60012 through the
     * holder's listener, in the same shape as onADClicked.
     */
    override fun onADLeftApplication() {
        AdLog.log("onADLeftApplication")
        val holder = (target as InterstitialAdapter).adHolder
        if (holder != null && holder.listener != null) {
            val data = SparseArray<Any?>()
            a0_2.n(
                60012,
                data,
                -99999987,
                -99999985,
                Void::class.java
            )
            holder.listener.apply(data)
        }
    }

    /**
     * Ignores kind and always casts to SplashAdapter; it sends code 60013 through the holder's
     * listener.
     */
    override fun onADDismissed() {
        AdLog.log("onADDismissed")
        val holder = (target as SplashAdapter).adHolder
        if (holder != null && holder.listener != null) {
            val data = SparseArray<Any?>()
            a0_2.n(
                60013,
                data,
                -99999987,
                -99999985,
                Void::class.java
            )
            holder.listener.apply(data)
        }
    }

    /**
     * Follows onADClicked's split by kind and holder lookup, but sends code 60009.
     */
    override fun onADExposure() {
        when (kind) {
            26 -> {
                AdLog.log("onADExposure")
                val holder = (target as InterstitialAdapter).adHolder
                if (holder != null && holder.listener != null) {
                    val data = SparseArray<Any?>()
                    a0_2.n(
                        60009,
                        data,
                        -99999987,
                        -99999985,
                        Void::class.java
                    )
                    holder.listener.apply(data)
                }
            }
            else -> {
                AdLog.log("onADExposure")
                val holder = (target as SplashAdapter).adHolder
                if (holder != null && holder.listener != null) {
                    val data = SparseArray<Any?>()
                    a0_2.n(
                        60009,
                        data,
                        -99999987,
                        -99999985,
                        Void::class.java
                    )
                    holder.listener.apply(data)
                }
            }
        }
    }

    override fun onVideoPageOpen() {
    }

    override fun onVideoPageClose() {
    }

      /**
       * Interstitial only; it sends code 60011 through the holder's listener.
       */
      override fun onADOpened() {
        AdLog.log("onADOpened")
        val holder = (target as InterstitialAdapter).adHolder
        if (holder != null && holder.listener != null) {
            val data = SparseArray<Any?>()
            a0_2.n(
                60011,
                data,
                -99999987,
                -99999985,
                Void::class.java
            )
            holder.listener.apply(data)
        }
      }

      /**
       * Interstitial only; it sends code 60006 through the holder's listener.
       */
      override fun onADClosed() {
        AdLog.log("onADClose")
        val holder = (target as InterstitialAdapter).adHolder
        if (holder != null && holder.listener != null) {
            val data = SparseArray<Any?>()
            a0_2.n(
                60006,
                data,
                -99999987,
                -99999985,
                Void::class.java
            )
            holder.listener.apply(data)
        }
      }

      /**
       * Creates the holder on the first receive only, when the adapter has a listener, and reuses
       * it on later receives. The holder is sent under 50005 with code 60008, and click, exposure
       * and close events depend on it existing.
       */
      override fun onADReceive() {
        AdLog.log("adn onADReceive")
        val adapter = target as InterstitialAdapter
        if (adapter.listener != null) {
            if (adapter.adHolder == null) {
                val ad: UnifiedInterstitialAD = adapter.ad
                val holder = InterstitialAdHolder(1)
                holder.ad = ad
                adapter.adHolder = holder
            }
            val data = SparseArray<Any?>()
            data.put(-99999987, 60008)
            data.put(
                -99999985,
                null
            )
            data.put(
                50005,
                adapter.adHolder
            )
            adapter.listener.apply(data)
        }
      }

      override fun onRenderSuccess() {

      }

      override fun onRenderFail() {

      }


      override fun onADTick(p0: Long) {

      }

    override fun onShow() {

    }

    override fun onCancel() {

    }

    /**
     * Mirrors onADReceive for splash ads: the AdHolder is created once, keeps a back-reference to
     * its adapter, and is sent under 50005. The message also carries code 60000 and the expiry
     * timestamp, boxed as a Long, under 50012.
     */
    override fun onADLoaded(expireTimestamp: Long) {

        AdLog.log("onADLoaded expireTimestamp = $expireTimestamp")
        val adapter = target as SplashAdapter
        if (adapter.listener != null) {
            if (adapter.adHolder == null) {
                val ad: SplashAD = adapter.ad
                val holder = AdHolder(1)
                holder.ad = ad
                holder.owner = adapter
                adapter.adHolder = holder
            }
            val data = SparseArray<Any?>()
            data.put(-99999987, 60000)
            data.put(
                -99999985,
                null
            )
            data.put(
                50005,
                adapter.adHolder
            )
            data.put(50012, expireTimestamp)
            adapter.listener.apply(data)
        }
    }

    override fun onVideoCached(view: NativeExpressADView?) {}

    override fun onVideoInit(view: NativeExpressADView?) {}

    override fun onVideoLoading(view: NativeExpressADView?) {}

    override fun onVideoPageClose(view: NativeExpressADView?) {}

    override fun onVideoPageOpen(view: NativeExpressADView?) {}

    override fun onVideoPause(view: NativeExpressADView?) {}

    override fun onVideoReady(view: NativeExpressADView?, p1: Long) {}

    override fun onVideoStart(view: NativeExpressADView?) {}

    /**
     * Same message as the interstitial onVideoComplete, but the listener comes from an
     * ExpressAdAdapter target rather than a holder; the view is only logged.
     */
    override fun onVideoComplete(view: NativeExpressADView?) {
        AdLog.log("onVideoComplete nativeExpressADView = $view")
        val adapter = target as ExpressAdAdapter
        if (adapter.listener != null) {
            val data = SparseArray<Any?>()
            a0_2.n(
                60005,
                data,
                -99999987,
                -99999985,
                Void::class.java
            )
            adapter.listener.apply(data)
        }
    }

    /**
     * Same three-entry map as the interstitial onVideoError, sent to the ExpressAdAdapter's
     * listener.
     */
    override fun onVideoError(view: NativeExpressADView?, adError: AdError?) {
        AdLog.log("onVideoError nativeExpressADView = $view adError = $adError")
        val adapter = target as ExpressAdAdapter
        if (adapter.listener != null) {
            val data = SparseArray<Any?>()
            data.put(-99999987, 60010)
            data.put(
                -99999985,
                Void::class.java
            )
            data.put(
                50006,
                AdErrorInfo(adError)
            )
            adapter.listener.apply(data)
        }
    }


    /**
     * Runs updateSelection with both extra flags false, then sets the handle state from the
     * returned range: a collapsed range gives Cursor, and any other range gives Selection.
     */
    fun setSelection(
        start: TextLayoutValue?, textSelection: Long,
        lToMInSteps: Boolean, flags: SelectionAdjuster
    ) {
        val controller = target as SelectionController
        controller.setHandleState(
            if (TextRanges.isCollapsed(
                    SelectionController.updateSelection(
                        controller,
                        start,
                        textSelection,
                        lToMInSteps,
                        false,
                        flags,
                        false
                    )
                )
            ) VideoTarget.Cursor else VideoTarget.Selection
        )
    }

    /**
     * The order matters. Ignoring calls wins first and reports a failure without touching the
     * instance manager. An instance already registered reports success without sending anything.
     * Only a new instance is added, and its fresh identifier is sent on the channel, with the
     * reply routed through ReplyHandler to the callback.
     */
    fun pigeonNewInstance(pigeonInstanceArg: CameraUseCase, callback: ReplyCallback) {
        val registrar = target as PigeonApiRegistrar
        val instanceManager = registrar.instanceManager
        if (registrar.ignoreCallsToDart) {
            val failure = a0_2.j(
                "ignore-calls-error",
                "Calls to Dart are being ignored.",
                ""
            )
            callback.invoke(Outcome(failure))
            return
        }
        if (instanceManager.containsInstance(pigeonInstanceArg)) {
            callback.invoke(
                Outcome(EmptyValue.INSTANCE)
            )
            return
        }

        val identifier = instanceManager.addInstance(pigeonInstanceArg)
        val messenger = registrar.binaryMessenger
        val codec = registrar.codec()
        MessageChannel(
            messenger,
            "dev.flutter.pigeon.camera_android_camerax.UseCase.pigeon_newInstance",
            codec,
            null
        ).send(ArgLists.of(identifier), ReplyHandler(callback, 6))
    }

    /**
     * A null target does nothing; otherwise it asks the input method manager to hide the keyboard
     * for the view's window token, with no flags.
     */
    fun hideKeyboard() {
        val view = target as View?
        if (view != null) {
            val context = view.context
            val inputMethodManager = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * A text editor, or a view in edit mode, takes focus itself. Any other view defers to whatever
     * already has focus in its hierarchy, falling back to the content view. The runnable is posted
     * only when the chosen view's window has focus.
     */
    fun focusView() {

        val view = target as View?

        if (view != null) {
            var focusView: View?
            if (!view.isInEditMode && !view.onCheckIsTextEditor()) {
                focusView = view.rootView.findFocus()
            } else {
                view.requestFocus()
                focusView = view
            }
            if (focusView == null) {
                focusView = view.rootView.findViewById<View>(android.R.id.content)
            }

            if (focusView != null && focusView.hasWindowFocus()) {
                focusView.post(ViewRunnable(focusView, 4))
            }
        }
    }

    /**
     * Shrinks the stored size by the four insets, then moves the origin to the top-left inset. For
     * example, a 100x80 size with left and right 10 and top and bottom 5 becomes 80x70, translated
     * by (10, 5).
     */
    fun setCropRegion(left: Float, top: Float, right: Float, bottom: Float) {
        val canvas = target as CanvasState

        val transform = canvas.currentTransform()
        // The size is packed as two floats: width in the high 32 bits, height in the low 32 bits
        val width = Float.fromBits((canvas.currentSize() shr 32).toInt()) - (right + left)
        val height = Float.fromBits((canvas.currentSize() and 0xffffffffL).toInt()) - (bottom + top)
        val widthBits = width.toRawBits().toLong()
        // Height is masked because toLong sign-extends, and a negative height would otherwise set
        // the upper 32 bits and overwrite width in the OR; width needs no mask because the shift
        // drops its upper bits.
        val size = (height.toRawBits().toLong() and 0xffffffffL) or (widthBits shl 32)

        // Insets larger than the size make a dimension negative, and Errors.fail is reached before
        // the size is stored.
        if (!(Float.fromBits((size shr 32).toInt()) >= 0.0f
                    && Float.fromBits((size and 0xffffffffL).toInt()) >= 0.0f
                    )
        ) {
            Errors.fail("Width and height must be greater than or equal to zero")
        }

        canvas.updateSize(size)
        transform.translate(left, top)
    }

    /**
     * Same as setAudioUsage; it returns the same wrapper so calls can be chained.
     */
    fun setUsage(value: Int): ListenerWrapper {
        return setAudioUsage(value)
    }

    /**
     * Builds a new AudioAttributes from the kind 6 builder on every call and wraps it with 0.
     */
    fun buildAudioAttributes(): AudioAttributesImpl {
        return AudioAttributesImplApi21((target as AudioAttributes.Builder).build(), 0)
    }

    /**
     * Only 16 is remapped, to 12; any other usage passes through, so setAudioUsage(1) sets 1 on
     * the builder.
     */
    fun setAudioUsage(usage: Int): ListenerWrapper {
        val builderUsage = if (usage == 16) 12 else usage
        (target as AudioAttributes.Builder).setUsage(builderUsage)
        return this
    }


    /**
     * Kind 1 takes the cropping quirk from the global registry, or null. Kind 6 creates the
     * builder used by the audio methods, and kind 10 the empty set for addLensFacing. Kind 17
     * creates a new Region, and kind 21 a BoundedBuffer of 10. Any other kind leaves target null.
     */
    constructor(kind: Int) : this(null, kind) {
        when(kind){
            1->{
                val quirk = QuirkRegistry.all.get(ExtraCroppingQuirk::class.java) as ExtraCroppingQuirk?
                target = quirk
            }
            6 -> target = AudioAttributes.Builder()
            10->{
                target = LinkedHashSet<LensFacingFilter>()
            }
            17 -> {
                target = Region()
            }
            21->{
                target = BoundedBuffer(10)
            }
            else -> {}
        }
    }




    /**
     * The pivot is packed as two float bit patterns, x in the high 32 bits and y in the low. With
     * pivot (50, 20) and scale 2, the point (60, 20) maps to (70, 20), while the pivot itself
     * stays put.
     */
    fun applyTranslation(scaleX: Float, scaleY: Float, pivot: Long) {

        val transform = (target as CanvasState).currentTransform()
        val pivotX = (pivot shr 32).toInt()
        val pivotY = (pivot and 0xFFFFFFFF).toInt()

        // The scale is bracketed between a move to the pivot and the reverse move, so it scales
        // about that point rather than the origin.
        transform.translate(Float.fromBits(pivotX), Float.fromBits(pivotY))

        transform.scale(scaleX, scaleY)

        transform.translate(
            -Float.fromBits(pivotX),
            -Float.fromBits(pivotY)
        )
    }


    /**
     * Adds the offset to the canvas's current transform, so it composes with any transform already
     * applied.
     */
    fun translate(offsetX: Float, offsetY: Float) {
        val transform = (target as CanvasState).currentTransform()
        transform.translate(offsetX, offsetY)
    }
}
