/*
 * Runs one of twenty-nine numbered jobs, cases 0 through 28, or a fallback sign-out disconnect,
 * chosen by the caseId fixed at construction. Each branch casts the stored target to the single
 * type that branch expects, so pairing an id with the wrong target fails with a ClassCastException
 * only when run executes. The jobs cover worker completion, ad display and notification callbacks,
 * identifier statistics upload, list auto-scrolling, preference expiry, menu rebuilding and
 * executor draining. Cases 7 and 22 re-post this same instance, so one object can run repeatedly
 * until its stop condition holds. Case 15 hands off to drainQueue, which works through a
 * SerialExecutor's queue and state under that queue's lock.
 */
package app.coroutines;

import actionbar.ToolbarMenuHost;

import adcallback.AdLoadListener;
import adcallback.AdLoadNotifier;

import adlog.AdLog;

import adstate.AdRegistry;

import adviews.AdContainerView;
import adviews.AdLayoutView;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.work.CoroutineWorker;
import androidx.work.Worker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import api.ApiClient;

import appset.BackendRequest;

import autoscroll.ListAutoScroller;
import autoscroll.ScrollRamp;

import bidding.BiddingAd;

import clientimpl.BaseClient;

import com.lorradex.hl.BaseLandingPageActivity;
import com.lorradex.qa.Downloader;
import com.lorradex.va.tc;
import com.lorradex.ws.BizWebView;
import com.bytedance.sdk.openadsdk.core.component.reward.activity.TTFullScreenVideoActivity;
import com.google.android.gms.ads.internal.client.zzfh;
import com.google.android.gms.ads.internal.client.zzfj;
import com.google.android.gms.internal.ads.nq;
import com.google.android.gms.internal.ads.uv;
import com.zero.flutteradscore.page.AdSplashActivity;

import connection.ApiConnection;

import constraints.ConstraintsTracker;

import display.DisplayUnits;

import download.DownloadResumer;

import executors.OneShotRunnable;
import executors.SerialExecutor;

import futures.CancelledValue;

import futureutil.ListenerDispatch;
import futureutil.ResultFuture;

import holders.ReferencePair;

import java.util.Collections;
import java.util.HashMap;
import java.util.WeakHashMap;

import jobs.DeferredJob;

import landing.LandingPageTask;

import listwidget.DropDownList;

import logging.Logs;

import menu.MenuModel;

import playback.ProgressTracker;

import protocol.DefaultMessages;
import protocol.MessageWriter;
import protocol.PingSender;
import protocol.ProtoMessage;

import signin.SignOutTask;

import splash.SplashAdHolder;

import sync.LinkedTask;
import sync.Signal;

import textutil.StringConcat;

import timeouts.HandlerTimeout;

import viewsupport.ViewSupport;

import vivoid.IdStatsReporter;

import vivostore.IdDatabase;

import workimpl.WorkManagerHandle;

import workmodel.WorkSpecRecord;

/**
 * Both fields are final, and each run re-reads the target's current state rather than caching
 * anything, so the same object can safely be posted more than once.
 */
public final class DispatchRunnable implements Runnable{

    /**
     * Selects the branch in run; values 0 to 28 have their own case, and every other value,
     * negative ones included, falls into the default sign-out branch.
     */
    public final int caseId;

    /**
     * Object the selected branch acts on; its required type depends on caseId, for example a
     * Worker for 1, a ListAutoScroller for 7 and a SignOutTask for any unlisted id.
     */
    public final Object target;

    /**
     * Stores the pair without checking that target matches action, so a mismatch only shows up
     * when run performs its cast.
     */
    public DispatchRunnable(Object target, int action) {
        caseId = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // No case returns a value; results reach callers only through the target's own fields,
        // callbacks, handlers or static counters.
        switch (caseId) {
            case 0:
                {
                    CoroutineWorker worker = (CoroutineWorker)this.target;
                    // Calls worker.f.a(null) only when worker.g.a holds a CancelledValue;
                    // otherwise this run does nothing.
                    if (worker.g.a instanceof CancelledValue) {
                        worker.f.a(null);
                    }
                }
                break;
            case 1:
                {
                    Worker worker = (Worker)this.target;
                    // doWork runs synchronously on this thread; its result goes to worker.f.j, and
                    // any Throwable, Errors included, goes to worker.f.k instead, so exactly one
                    // of the two is called per run.
                    try {
                        WorkResult result = worker.doWork();
                        worker.f.j(result);
                    } catch (Throwable e) {
                        worker.f.k(e);
                    }
                }
                break;
            case 2:
                {
                    DeferredJob job = (DeferredJob)this.target;
                    job.runDeferred();
                }
                break;
            case 3:
                {
                    AdSplashActivity activity = (AdSplashActivity)this.target;
                    // Skips all work once the activity is finishing or destroyed, so a late post
                    // cannot touch a torn-down view hierarchy.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        // The ad comes from the shared registry, not from the activity; each
                        // missing step (no holder, no splashAd, or a null view) ends in
                        // AdSplashActivity.l(activity).
                        SplashAdHolder splashAdHolder = (SplashAdHolder) AdRegistry.shared.currentAd;
                        if (splashAdHolder == null) {
                            Log.e(activity.a, "广告未加载，请加载后展示");
                            AdSplashActivity.l(activity);
                        } else {
                            tc splashAd = splashAdHolder.splashAd;
                            if (splashAd == null) {
                                Log.e(activity.a, "广告未加载成功，请重新加载后展示");
                                AdSplashActivity.l(activity);
                            } else {
                                // Any Throwable from getSplashView or from moving the view is
                                // logged with its message and then handled the same way as a
                                // missing ad.
                                try {
                                    activity.e = splashAd.getSplashView();
                                    View splashView = activity.e;
                                    if (splashView == null) {
                                        AdSplashActivity.l(activity);
                                    } else {
                                        // A view that still has a parent cannot be added to
                                        // another ViewGroup, so it is detached from its current
                                        // parent before being placed in the container.
                                        ViewParent parent = splashView.getParent();
                                        if (parent instanceof ViewGroup) {
                                            ViewGroup viewGroup = (ViewGroup)parent;
                                            viewGroup.removeView(splashView);
                                        }

                                        // Clearing the container first ensures only the current
                                        // splash view remains if this runs more than once.
                                        activity.b.removeAllViews();
                                        activity.b.addView(activity.e);
                                    }
                                } catch (Throwable e) {
                                    Log.e(activity.a, "获取开屏广告 View 异常: " + e.getMessage());
                                    AdSplashActivity.l(activity);
                                }
                            }
                        }
                    }
                }
                break;
            case 4:
                {
                    AdContainerView containerView = (AdContainerView)this.target;
                    // Both sides are measured from contentView at run time and passed through
                    // DisplayUnits.convertPixels with the view's context before being stored under
                    // "width" and "height"; a view not yet laid out reports 0 for each.
                    float width = DisplayUnits.convertPixels(containerView.context, containerView.contentView.getWidth());
                    float height = DisplayUnits.convertPixels(containerView.context, containerView.contentView.getHeight());
                    HashMap hashMap = new HashMap();
                    hashMap.put("width", width);
                    hashMap.put("height", height);
                }
                break;
            case 5:
                {
                    AdLayoutView layoutView = (AdLayoutView)this.target;
                    // Same measurement as case 4, taken from an AdLayoutView instead.
                    float width = DisplayUnits.convertPixels(layoutView.context, layoutView.contentView.getWidth());
                    float height = DisplayUnits.convertPixels(layoutView.context, layoutView.contentView.getHeight());
                    HashMap hashMap = new HashMap();
                    hashMap.put("width",width);
                    hashMap.put("height",height);

                }
                break;
            case 6:
                {
                    //如果三个增量都不大于0，就不去更新数据
                    int oaidCount = IdStatsReporter.oaidCallCount+IdStatsReporter.oaidHitCount+IdStatsReporter.oaidMissCount;
                    int oaidErrors = IdStatsReporter.oaidErrorCount;
                    // Sums all twelve static counters; the upload happens only when the total is
                    // above zero, so a single oaid call gives sum 1 and triggers it, while all
                    // zeros skip everything, including the reset.
                    int sum = oaidCount + oaidErrors +
                            (IdStatsReporter.vaidCallCount+IdStatsReporter.vaidHitCount+IdStatsReporter.vaidMissCount+IdStatsReporter.vaidErrorCount)
                            + (IdStatsReporter.aaidCallCount+IdStatsReporter.aaidHitCount+IdStatsReporter.aaidMissCount+IdStatsReporter.aaidErrorCount);
                    if (sum > 0) {
                        // One row holds three columns, each the string formatStats builds from one
                        // identifier's call, hit, miss and error counts.
                        ContentValues[] values = new ContentValues[1];
                        ContentValues value = new ContentValues();
                        values[0] = value;
                        //key1: oaid
                        value.put("oaid",IdStatsReporter.formatStats((IdStatsReporter) this.target, IdStatsReporter.oaidCallCount , IdStatsReporter.oaidHitCount ,
                                IdStatsReporter.oaidMissCount, IdStatsReporter.oaidErrorCount));
                        //key2:  vaid
                        value.put("vaid",IdStatsReporter.formatStats((IdStatsReporter) this.target, IdStatsReporter.vaidCallCount , IdStatsReporter.vaidHitCount ,
                                IdStatsReporter.vaidMissCount, IdStatsReporter.vaidErrorCount));
                        //key3:  aaid
                        value.put("aaid",IdStatsReporter.formatStats((IdStatsReporter) this.target, IdStatsReporter.aaidCallCount , IdStatsReporter.aaidHitCount ,
                                IdStatsReporter.aaidMissCount, IdStatsReporter.aaidErrorCount));

                        IdDatabase database = IdStatsReporter.database;
                        // The fixed content URI names the provider that receives the row;
                        // bulkInsert returns the number of rows inserted, which is only logged.
                        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/STATISTICS_vivo");
                        if (uri != null) {
                            // Any Exception from the resolver, such as a provider that is not
                            // present, is logged and not rethrown, so the counter reset below
                            // still runs.
                            try {
                                int inserted = database.context.getContentResolver().bulkInsert(uri,values);
                                StringBuilder sb = new StringBuilder();
                                sb.append("insert:");
                                sb.append(inserted);
                                Log.d("VMS_SDK_DB", sb.toString());
                            } catch (Exception e) {
                                Log.e("VMS_SDK_DB", "return insert is error");
                            }
                        }


                        // All twelve counters return to zero after every attempt, whether the
                        // insert succeeded or not, so the next run reports only counts gathered
                        // since this one.
                        IdStatsReporter.aaidHitCount = 0;
                        IdStatsReporter.aaidCallCount = 0;
                        IdStatsReporter.vaidHitCount = 0;
                        IdStatsReporter.vaidCallCount = 0;
                        IdStatsReporter.oaidHitCount = 0;
                        IdStatsReporter.oaidCallCount = 0;

                        IdStatsReporter.aaidErrorCount = 0;
                        IdStatsReporter.aaidMissCount= 0;
                        IdStatsReporter.vaidErrorCount = 0;
                        IdStatsReporter.vaidMissCount = 0;
                        IdStatsReporter.oaidErrorCount= 0;
                        IdStatsReporter.oaidMissCount= 0;
                    }

                }
                break;
            case 7:
                {
                    ListAutoScroller autoScroller = (ListAutoScroller)this.target;
                    DropDownList listView = autoScroller.hostList;
                    ScrollRamp ramp = autoScroller.scroller;
                    // Does nothing when animating is false; this is also how the frame loop ends,
                    // because the re-post at the bottom is then skipped.
                    if (autoScroller.animating) {
                        // A pending reset restarts the ramp at the current animation time with no
                        // stop time, so valueAt starts again from the beginning of the ramp-up.
                        if (autoScroller.needsReset) {
                            autoScroller.needsReset = false;
                            long systemNow = AnimationUtils.currentAnimationTimeMillis();
                            ramp.startTime = systemNow; //系统时间
                            ramp.stopTime = -1L;
                            ramp.lastDeltaTime = systemNow;
                            ramp.stopValue = 0.5F;
                        }

                        // Stops once a stop time exists and its ramp-down has fully elapsed, or
                        // when shouldAnimate returns false; for stopTime 1000 and rampDownDuration
                        // 500, a time of 1501 ends the loop.
                        if (ramp.stopTime > 0L &&
                                AnimationUtils.currentAnimationTimeMillis() >
                                ramp.stopTime + ramp.rampDownDuration || !autoScroller.shouldAnimate()) {
                            autoScroller.animating = false;
                        } else {
                            // Action 3 is MotionEvent.ACTION_CANCEL; sending it once makes the
                            // list drop any touch gesture in progress so its own touch handling
                            // does not compete with the programmatic scroll.
                            if (autoScroller.needsCancel) {
                                autoScroller.needsCancel = false;
                                long now = SystemClock.uptimeMillis();
                                MotionEvent cancel = MotionEvent.obtain(now, now, 3, 0.0F, 0.0F, 0);
                                listView.onTouchEvent(cancel);
                                cancel.recycle();
                            }

                            // lastDeltaTime is 0 only if the ramp was never started, in which case
                            // the elapsed time computed below would be meaningless.
                            if (ramp.lastDeltaTime == 0L) {
                                throw new RuntimeException("Cannot compute scroll delta before calling start()");
                            }

                            long systemNow = AnimationUtils.currentAnimationTimeMillis();
                            float rampValue = ramp.valueAt(systemNow);
                            // elapsed is measured from the previous frame, and lastDeltaTime is
                            // advanced at once so the next frame measures only its own interval.
                            float elapsed = (float)(systemNow - ramp.lastDeltaTime);
                            ramp.lastDeltaTime = systemNow;
                            float speed = ramp.velocity;
                            // 4v − 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5; with
                            // elapsed 16 and v 0.5 the ramped delta is 16, and a velocity of 2
                            // gives a deltaX of 32 after truncation toward zero.
                            float rampedDelta = elapsed * (-4.0F * rampValue * rampValue + 4.0F * rampValue);
                            int deltaX = (int)(rampedDelta * speed);
                            autoScroller.targetList.scrollListBy(deltaX);
                            WeakHashMap animatorMap = ViewSupport.animatorMap;
                            // Re-posts this same runnable for the next animation frame, keeping
                            // the scroll running frame by frame until a check above clears
                            // animating.
                            listView.postOnAnimation(this);
                        }
                    }
                }
                break;
            case 8:
                {
                    BiddingAd biddingAd = (BiddingAd)this.target;
                    // The bid price from getCpm is truncated to an int before reaching
                    // sendWinNotification, so 3.9 becomes 3.
                    biddingAd.adSource.sendWinNotification((int)biddingAd.getCpm());
                }
                break;
            case 9:
                {
                    BackendRequest request = (BackendRequest) this.target;
                    Context context = (Context) request.context;
                    SharedPreferences stored = BackendRequest.prefs(context);
                    // -1 marks a missing last-used time; in that case expirationTime stays -1 and
                    // nothing is removed.
                    long lastUsed = stored.getLong("app_set_id_last_used_time", -1L);
                    long expirationTime;
                    if (lastUsed != -1L) {
                        // 33696000000 ms is 390 days; a last use at time T expires once
                        // currentTimeMillis is greater than T plus that span.
                        expirationTime = lastUsed + 33696000000L;
                    } else {
                        expirationTime = -1L;
                    }

                    if (expirationTime != -1L) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime > expirationTime) {
                            // commit writes synchronously and returns false on failure, which is
                            // only logged; the second removal runs regardless of this one's
                            // outcome.
                            if (!BackendRequest.prefs(context).edit().remove("app_set_id").commit()) {
                                String packageName = String.valueOf(context.getPackageName());
                                String message;
                                // String.valueOf never returns null here, so both branches log the
                                // same prefix, with the package name appended only when it is
                                // non-empty.
                                if (packageName.length() != 0) {
                                    message = "Failed to clear app set ID generated for App ".concat(packageName);
                                } else {
                                    message = new String("Failed to clear app set ID generated for App ");
                                }

                                Log.e("AppSet", message);
                            }

                            // The timestamp is removed through a preferences file opened directly
                            // by name with mode 0, rather than through BackendRequest.prefs.
                            if (!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id_last_used_time").commit()) {
                                String packageName = String.valueOf(context.getPackageName());
                                String message;
                                if (packageName.length() != 0) {
                                    message = "Failed to clear app set ID last used time for App ".concat(packageName);
                                } else {
                                    message = new String("Failed to clear app set ID last used time for App ");
                                }

                                Log.e("AppSet", message);
                            }
                        }
                    }
                }
                break;
            case 10:
                {
                    ToolbarMenuHost host = (ToolbarMenuHost)this.target;
                    Window.Callback callback = host.windowCallback;
                    Menu menu = host.getMenu();
                    // menuModel is non-null only when the menu is a MenuModel; other Menu
                    // implementations are rebuilt without suppressing change notifications.
                    MenuModel menuModel = menu instanceof MenuModel ? (MenuModel) menu : null;

                    if (menuModel != null) {
                        // Suppresses item-change notifications while the menu is cleared and
                        // refilled, so observers see the rebuild as one change instead of one per
                        // item.
                        menuModel.stopItemsChangedDispatch();
                    }

                    // The finally block restarts dispatch even when a callback throws, so the menu
                    // is never left with notifications stopped.
                    try {
                        menu.clear();
                        // onPreparePanel is called only if onCreatePanelMenu returned true; if
                        // either returns false the menu is cleared again and left empty.
                        if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                            menu.clear();
                        }
                    } finally {
                        if (menuModel != null) {
                            menuModel.startItemsChangedDispatch();
                        }
                    }
                }
                break;
            case 11:
                {
                    PingSender sender = (PingSender)this.target;
                    MessageWriter writer = sender.writer;
                    // The writer is reset to 0 before writing, so each run writes the shared
                    // DefaultMessages.ping from the same starting point before it is sent.
                    writer.reset(0);
                    ProtoMessage pingMessage=DefaultMessages.ping;
                    writer.write(24,pingMessage);
                    sender.send(pingMessage);
                }
                break;
            case 12:
                {
                    BaseLandingPageActivity activity = ((LandingPageTask)this.target).activity;
                    BizWebView webView = activity.g;
                    // Reloads activity.n into the web view only when activity.g is non-null;
                    // otherwise the run does nothing.
                    if (webView != null) {
                        webView.loadUrl(activity.n);
                    }
                }
                break;
            case 13:
                {
                    TTFullScreenVideoActivity activity = (TTFullScreenVideoActivity)this.target;
                    // getAndSet(true) makes the report below run at most once per activity, even
                    // if this runnable is posted several times or from several threads.
                    if (!activity.e.getAndSet(true) ) {
                        com.lorradex.li.s_2 reporter = com.lorradex.li.tc.v();
                        int screenFlag = TTFullScreenVideoActivity.b;
                        reporter.v(activity.nk, String.valueOf(activity.y));
                    }
                }
                break;
            case 14:
                {
                    HandlerTimeout timeout = (HandlerTimeout)this.target;
                    // Clearing delegate atomically means only the first run to see a non-null
                    // value removes the callback from the handler; later runs find null and do
                    // nothing.
                    if (((OneShotRunnable)timeout.callback).delegate.getAndSet(null) != null) {
                        ((Handler)timeout.handler).removeCallbacks((OneShotRunnable)timeout.callback);
                    }

                }
                break;
            case 15:
                // Errors thrown while draining put the executor back into state 1 under the queue
                // lock before being rethrown; RuntimeExceptions never reach here because
                // drainQueue catches them per task.
                try {
                    this.drainQueue();
                } catch (Error e) {
                    synchronized (((SerialExecutor)this.target).queue) {
                        ((SerialExecutor)this.target).state = 1;
                    }

                    throw e;
                }
                break;
            case 16:
                ((ResultFuture) this.target).cancel(true);
                break;
            case 17:
                   {
                    ReferencePair pair = (ReferencePair) this.target;
                    // Dropping both references lets the objects they held be garbage-collected
                    // even while the pair itself stays reachable.
                    pair.second = null;
                    pair.first = null;
                    break;
                }
            case 18:
                {
                    ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.target;
                    // The delegate worker's class name is read from the input data; an empty or
                    // missing name fails the work at once.
                    String delegateClassName = worker
                            .getInputData()
                            .b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                    if (TextUtils.isEmpty(delegateClassName)) {
                        WorkLogger.get()
                                .error(ConstraintTrackingWorker.k, "No worker to delegate to.");
                        worker.i.j(new WorkFailure());
                        break;
                    }
                    // The worker factory builds the delegate from the class name and worker.f; a
                    // null result also ends in WorkFailure.
                    worker.j =
                            worker.getWorkerFactory()
                                    .a(
                                            worker.getApplicationContext(),
                                            delegateClassName,
                                            worker.f);
                    if (worker.j == null) {
                        WorkLogger.get()
                                .debug(ConstraintTrackingWorker.k, "No worker to delegate to.");
                        worker.i.j(new WorkFailure());
                        break;
                    }
                    WorkManagerHandle workManager = WorkManagerHandle.getInstance(worker.getApplicationContext());
                    // The worker's own WorkSpec is looked up by its id; without it the constraints
                    // cannot be checked, so the work fails.
                    WorkSpecRecord workSpec =
                            workManager
                                    .database
                                    .workSpecDao()
                                    .getWorkSpec(worker.getId().toString());
                    if (workSpec == null) {
                        worker.i.j(new WorkFailure());
                        break;
                    }
                    ConstraintsTracker workConstraintsTracker =
                            new ConstraintsTracker(
                                    worker.getApplicationContext(),
                                    worker.getTaskExecutor(),
                                    worker);
                    // Tracking is limited to this single WorkSpec, and areAllConstraintsMet is
                    // then asked about the same id.
                    workConstraintsTracker.replace(Collections.singletonList(workSpec));
                    if (workConstraintsTracker.areAllConstraintsMet(worker.getId().toString())) {
                        WorkLogger.get()
                                .debug(
                                        ConstraintTrackingWorker.k,
                                        StringConcat.concatPair("Constraints met for delegate ", delegateClassName));
                        try {
                            // The delegate's future completes asynchronously; a ListenerDispatch
                            // built with 7, the worker and the future is registered to run on the
                            // background executor when it finishes.
                            final ResultFuture future = worker.j.startWork();
                            future.addListener(
                                    new ListenerDispatch(
                                            7,
                                            worker,
                                            future,
                                            false),
                                    worker.getBackgroundExecutor());
                        } catch (Throwable exception) {
                            WorkLogger.get()
                                    .debug(
                                            ConstraintTrackingWorker.k,
                                            StringConcat.concatTriple(
                                                            "Delegated worker ",
                                                            delegateClassName,
                                                            " threw exception in startWork."),
                                            new Throwable[] {exception});
                            // Under the worker.g lock, worker.h decides whether an exception from
                            // the delegate's startWork becomes a retry or a failure.
                            synchronized (worker.g) {
                                if (worker.h) {
                                    WorkLogger.get()
                                            .debug(ConstraintTrackingWorker.k, "Constraints were unmet, Retrying.");
                                    worker.i.j(new WorkRetry());
                                } else {
                                    worker.i.j(new WorkFailure());
                                }
                            }
                        }
                    } else {
                        WorkLogger.get()
                                .debug(
                                        ConstraintTrackingWorker.k,
                                        StringConcat.concatTriple(
                                                        "Constraints not met for delegate ",
                                                        delegateClassName,
                                                        ". Requesting retry."));
                        // Unmet constraints are not treated as a failure: the work is handed back
                        // as WorkRetry.
                        worker.i.j(new WorkRetry());
                    }
                }
                break;
            case 19:
                {
                    DropDownList list = (DropDownList)this.target;
                    // pendingStateRunnable is cleared before drawableStateChanged, so the list no
                    // longer records this runnable as pending while its state is refreshed.
                    list.pendingStateRunnable = null;
                    list.drawableStateChanged();
                }
                break;
            case 20:
                ((Toolbar)this.target).u();
                break;
            case 21:
                {
                    LinkedTask task = (LinkedTask)this.target;
                    // The linked task is read under task.lock, so code changing task.linked under
                    // the same lock cannot swap it mid-check; a null link means no signal fires.
                    synchronized (task.lock) {
                        LinkedTask linked = (LinkedTask) task.linked;
                        if (linked !=null){
                            ((Signal) linked.linked).fire();
                        }
                    }
                }
                break;
            case 22:
                {
                    ProgressTracker tracker = (ProgressTracker)this.target;
                    Handler handler = tracker.handler;
                    // With no player the tracker stops polling, since nothing is re-posted.
                    if (tracker.player!=null){
                         // A change of current index is reported through onIndexChanged before the
                         // next polling interval is chosen.
                         if (tracker.player.getCurrentIndex() != tracker.currentIndex) {
                            tracker.onIndexChanged();
                        }

                        // State 2 re-polls after 200 ms, state 3 after 500 ms while playing or
                        // 1000 ms when not, and any other state ends the polling loop because
                        // nothing is posted.
                        int playbackState = tracker.player.getPlaybackState();
                        if (playbackState != 2) {
                            if (playbackState == 3) {
                                if (tracker.player.isPlaying()) {
                                    handler.postDelayed(this, 500L);
                                } else {
                                    handler.postDelayed(this, 1000L);
                                }
                            }
                        } else {
                            handler.postDelayed(this, 200L);
                        }
                    }
                }
                break;
            case 23:
                {
                    DownloadResumer resumer = (DownloadResumer)this.target;
                    // The task is resumed by its id through the Downloader instance for the
                    // resumer's context.
                    Downloader.getInstance(resumer.context).resume(resumer.task.getId());
                }
                break;
            case 24:
                {
                    // With no listener attached the failure is dropped silently; otherwise
                    // onAdFailedToLoad receives code 1, and a RemoteException is logged as a
                    // warning rather than rethrown.
                    AdLoadListener listener = ((AdLoadNotifier) this.target).loadRequest.listener;
                    if (listener != null) {
                        try {
                            // keeps the RemoteException catch legal
                            if (false) {
                                throw (RemoteException) null;
                            }
                            listener.onAdFailedToLoad(1);
                        }  catch (RemoteException e) {
                            AdLog.warn("Could not notify onAdFailedToLoad event.", e);
                        }
                    }
                }
                break;
            case 25:
                {
                    // Same failure notification as case 24, with the listener read from field a of
                    // the zzfh target.
                    AdLoadListener listener = ((zzfh) this.target).a;
                    if (listener != null) {
                        try {
                            // keeps the RemoteException catch legal
                            if (false) {
                                throw (RemoteException) null;
                            }
                            listener.onAdFailedToLoad(1);
                        }  catch (RemoteException e) {
                            AdLog.warn("Could not notify onAdFailedToLoad event.", e);
                        }
                    }
                }
                break;
            case 26:
                {
                    // The completion callback receives an empty list; a RemoteException is logged
                    // as a warning and not rethrown.
                    nq completionCallback = ((zzfj) this.target).a;
                    if (completionCallback != null) {
                        try {
                            // keeps the RemoteException catch legal
                            if (false) {
                                throw (RemoteException) null;
                            }
                            completionCallback.A2(Collections.emptyList());
                        } catch (RemoteException e) {
                            AdLog.warn("Could not notify onComplete event.", e);
                        }
                    }
                }
                break;
            case 27:
                {
                    uv callback = (uv)this.target;
                    // callback is this.target itself; p is called with 1, and a RemoteException is
                    // logged at error level instead of a warning.
                    if (callback != null) {
                        try {
                            // keeps the RemoteException catch legal
                            if (false) {
                                throw (RemoteException) null;
                            }
                            callback.p(1);
                        } catch (RemoteException e) {
                            AdLog.error("#007 Could not call remote method.", e);
                        }
                    }
                }
                break;
            case 28:
                ((ApiConnection) this.target).runPending();
                break;
            default:
                {
                    // Any caseId outside 0 to 28 lands here, so the target must be a SignOutTask;
                    // the reason passed to disconnect is the client's class name followed by "
                    // disconnecting because it was signed out.".
                    ApiConnection connection = (ApiConnection) ((SignOutTask) this.target).connection;
                    String name = connection.client.getClass().getName();
                    ApiClient client = connection.client;
                    String reason = name.concat(" disconnecting because it was signed out.");
                    ((BaseClient) client).disconnect(reason);
                }
        }

    }
    /**
     * Runs queued tasks one at a time on the calling thread until the queue is empty, holding the
     * queue lock only while choosing the next task, so tasks run without the lock held. A call
     * that finds state 4 returns at once, leaving the queue to the drain already in progress;
     * runCount rises by one for each call that actually starts draining.
     */
    public void drainQueue() {
        // drainStarted ensures the state check and the runCount increment happen once per call,
        // not on every loop pass.
        boolean drainStarted = false;
        // Records whether any task was preceded by an interrupt, so the flag can be restored once
        // after the loop ends.
        boolean interruptedDuringTask = false;

        try {
            while (true) {
                Runnable nextToRun;
                synchronized (((SerialExecutor) target).queue) {
                    if (!drainStarted) {
                        // First pass: leave if the executor is already in state 4, otherwise move it there.
                        if (((SerialExecutor) target).state == 4) {
                            return;
                        }
                        ((SerialExecutor) target).runCount += 1;
                        ((SerialExecutor) target).state = 4;
                        drainStarted = true;
                    }

                    // poll returns null when the queue is empty; the empty check and the switch to
                    // state 1 happen under the same lock, so any code that also synchronises on
                    // the queue sees them together.
                    nextToRun = (Runnable) ((SerialExecutor) target).queue.poll();
                    if (nextToRun == null) {
                        ((SerialExecutor) target).state = 1;
                        break;
                    }
                }

                // Clear the interrupt flag between tasks and remember whether it was set.
                interruptedDuringTask |= Thread.interrupted();
                try {
                    // Each task runs outside the lock; a RuntimeException is logged together with
                    // the task, and the loop continues with the next one.
                    nextToRun.run();
                } catch (RuntimeException e) {
                    // Only RuntimeException is caught so that Errors propagate.
                    Logs.logException("SequentialExecutor", "Exception while executing runnable " + nextToRun, e);
                }
            }
        } finally {
            // Ensure that if the thread was interrupted at all while we were working, we
            // reset it so that tasks don't see leaked interrupts.
            if (interruptedDuringTask) {
                // Restores the interrupt once, after the loop, whether it ended normally or by an
                // Error.
                Thread.currentThread().interrupt();
            }

        }
    }

}
