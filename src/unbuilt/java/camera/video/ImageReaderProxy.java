/*
 * Several unrelated behaviours share this one class. Each constructor sets kind and gives its own
 * meaning to the shared primary, secondary and flag fields. With an ImageReader in primary and a
 * lock object in secondary, every reader call runs under that lock, images come back wrapped, and
 * flag marks that the listener was removed. Static helpers resolve a requested dynamic range
 * against ordered candidates and a constraint set that only shrinks. Other kinds track lifecycle
 * listeners, queue and drain pending callbacks, detach location callbacks, report a failure once,
 * and widen bounds through a matrix.
 */
package camera.video;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.media.ImageReader;
import android.os.Binder;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Surface;

import com.google.android.gms.internal.ads.b21;
import com.google.android.gms.internal.ads.c21;
import com.google.android.gms.internal.ads.e21;
import com.google.android.gms.internal.ads.ei_2;
import com.google.android.gms.internal.ads.fi_2;
import com.google.android.gms.internal.ads.jj0;
import com.google.android.gms.internal.ads.kd_2;
import com.google.android.gms.internal.ads.kl_2;
import com.google.android.gms.internal.ads.kx;
import com.google.android.gms.internal.ads.oh0;
import com.google.android.gms.internal.ads.ol_2;
import com.google.android.gms.internal.ads.ph0;
import com.google.android.gms.internal.ads.qh_2;
import com.google.android.gms.internal.ads.qq0;
import com.google.android.gms.internal.ads.r21;
import com.google.android.gms.internal.ads.tn0;
import com.google.android.gms.internal.ads.tq0;
import com.google.android.gms.internal.ads.x71;
import com.google.android.gms.internal.ads.y71;
import com.google.android.gms.internal.ads.zi_2;

import j0.k1_2;
import j0.l1_2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import ve.s1_2;

public final class ImageReaderProxy implements n0.c_2, x71, l1_2, vf.h_2 {
    /**
     * Its meaning depends on the constructor used. Among others it holds an ImageReader, a double
     * array read as a 4x4 matrix, a lock object for synchronized blocks, or a Context.
     */
    public Object primary;
    /**
     * Second slot, also set by the constructor: a lock for the reader methods, a bounds array, a
     * lazily made tracker or queue, a splitter, or a receiver.
     */
    public Object secondary;
    /**
     * A per-kind switch. It means listener removed for the reader, already initialized for
     * initLifecycle, drain running for drainQueue, registered for unregister, and no perspective
     * divide for expandBounds.
     */
    public boolean flag;
    // Selects which of the merged behaviours this instance carries.
    public int kind;

    // Maps the point through a 4x4 matrix and widens the bounds (minX, maxX, minY, maxY) to contain it.
    public void expandBounds(double x, double y) {
        // The matrix is read column-major: x uses indices 0, 4 and 12, y uses 1, 5 and 13, and w
        // uses 3, 7 and 15.
        double scale;
        double[] matrix = (double[]) this.primary;
        if (!this.flag) {
            // When flag is false this is a perspective divide by w. A w of zero gives an infinite
            // scale, and the mapped values become infinite or NaN.
            scale = 1.0 / (matrix[7] * y + matrix[3] * x + matrix[15]);
        } else {
            scale = 1.0;
        }
        // Example with the identity matrix and x=2, y=3: w is 1, so the point maps to (2, 3).
        double mappedX = (matrix[4] * y + matrix[0] * x + matrix[12]) * scale;
        double mappedY = (matrix[5] * y + matrix[1] * x + matrix[13]) * scale;
        double[] bounds = (double[]) this.secondary;
        // Because of the else-if, each coordinate moves at most one side. A value below the min is
        // never compared with the max. Example: bounds {0,1,0,1} and mappedX 2 give bounds[1]=2.
        if (mappedX < bounds[0]) {
            bounds[0] = mappedX;
        } else if (mappedX > bounds[1]) {
            bounds[1] = mappedX;
        }
        if (mappedY < bounds[2]) {
            bounds[2] = mappedY;
        } else if (mappedY > bounds[3]) {
            bounds[3] = mappedY;
        }
    }

    public static ImageReaderProxy wrap(c21 matcher) {
        return new ImageReaderProxy(new tn0(matcher, 6));
    }

    /**
     * Encodings must fit and the bit depth must match or be unspecified. A requested encoding of 0
     * takes any candidate, 2 takes any except 1, and any other value must equal the candidate's. A
     * requested depth of 0 takes any. Example: request (2,0) fails against (1,10) but passes
     * (3,10).
     */
    public static boolean matchesRange(d0.c0_2 requested, d0.c0_2 candidate) {
        boolean fullySpecified = candidate.b();
        int candidateEncoding = candidate.a;
        z5.d_2.g("Fully specified range is not actually fully specified.", fullySpecified);
        int requestedEncoding = requested.a;
        if ((requestedEncoding != 2 || candidateEncoding != 1)
                && (requestedEncoding == 2 || requestedEncoding == 0 || requestedEncoding == candidateEncoding)) {
            int requestedBitDepth = requested.b;
            if (requestedBitDepth == 0 || requestedBitDepth == candidate.b) {
                return true;
            }
        }
        return false;
    }

    /**
     * A candidate outside constraints is logged under DynamicRangeResolver and rejected before the
     * encoding and bit-depth test runs.
     */
    public static boolean isCandidateAllowed(d0.c0_2 requested, d0.c0_2 candidate, HashSet constraints) {
        String string;
        if (!constraints.contains(candidate)) {
            string = "Candidate Dynamic range is not within constraints.\nDynamic range to resolve:\n  ";
            hl.a_2.p("DynamicRangeResolver", string + requested + "\nCandidate dynamic range:\n  " + candidate);
            return false;
        }
        return ImageReaderProxy.matchesRange(requested, candidate);
    }

    /**
     * Narrows constraints in place to the ranges the profiles allow alongside range. An empty
     * profile set means no restriction.
     */
    public static void applyConstraints(HashSet constraints, d0.c0_2 range, y.c_2 profiles) {
        z5.d_2.g("Cannot update already-empty constraints.", !constraints.isEmpty());
        Set set = ((y.b_2) profiles.a).b(range);
        if (set.isEmpty()) {
            return;
        }
        HashSet previous = new HashSet(constraints);
        constraints.retainAll(set);
        // retainAll has already emptied constraints by the time this throws, so previous is the
        // only record of the old set and is used just for the message.
        if (constraints.isEmpty()) {
            String string = TextUtils.join("\n  ", set);
            String existing = TextUtils.join("\n  ", previous);
            throw new IllegalArgumentException("Constraints of dynamic range cannot be combined with existing constraints.\nDynamic range:\n  " + range + "\nConstraints:\n  " + string + "\nExisting constraints:\n  " + existing);
        }
    }

    /**
     * Returns the first candidate, in the LinkedHashSet's insertion order, that is not encoding 1
     * and passes both the constraints and matchesRange. A requested encoding of 1 returns null at
     * once.
     */
    public static d0.c0_2 resolveDynamicRange(d0.c0_2 requested, LinkedHashSet candidates, HashSet constraints) {
        if (requested.a == 1) {
            return null;
        }
        Iterator iterator = candidates.iterator();
        d0.c0_2 candidate;
        while (true) {
            if (!iterator.hasNext()) {
                // Running out sets candidate to null, so the method returns null rather than the
                // last candidate it tried.
                candidate = null;
                break;
            }
            candidate = (d0.c0_2) iterator.next();
            z5.d_2.f(candidate, "Fully specified DynamicRange cannot be null.");
            z5.d_2.g("Fully specified DynamicRange must have fully defined encoding.", candidate.b());
            // Encoding-1 candidates are skipped without a constraint check or a log line.
            if (candidate.a == 1) continue;
            if (ImageReaderProxy.isCandidateAllowed(requested, candidate, constraints)) break;
        }
        return candidate;
    }

    /**
     * Wraps the error in a ph0 and hands it to the kx in secondary. The code is 3 when flag F6
     * reads true, else 1.
     */
    public synchronized void postEvent(s1_2 error) {
        kl_2 flagKey = ol_2.F6;
        boolean enabled = ((Boolean) ve.q_2.e.c.a(flagKey)).booleanValue();
        int code = enabled ? 3 : 1;
        ph0 event = new ph0(code, error);
        ((kx) this.secondary).b(event);
    }

    /**
     * Returns false until addListener or initLifecycle has created the tracker. Otherwise it reads
     * tracker.d under the primary lock.
     */
    public boolean isActive() {
        boolean active;
        synchronized (this.primary) {
            ei_2 tracker = (ei_2) this.secondary;
            if (tracker == null) {
                return false;
            }
            active = tracker.d.get();
        }
        return active;
    }

    public List collectMatches(CharSequence charSequence) {
        // getClass() makes a null input fail with NullPointerException before any splitting.
        charSequence.getClass();
        Iterator iterator = ((r21) this.secondary).f(this, charSequence);
        ArrayList matches = new ArrayList();
        while (true) {
            if (!iterator.hasNext()) {
                // The list is unmodifiable, so callers get a fixed snapshot of the iterator's
                // strings.
                return Collections.unmodifiableList(matches);
            }
            matches.add((String) iterator.next());
        }
    }

    public ImageReaderProxy(Context context, int kind) {
        this.kind = kind;
        // Kind 4 stores the ze.c_2.b executor and runs a y71 task with this and the context on it.
        // That task may finish after the constructor returns. Every other kind gets a plain lock
        // object.
        if (kind != 4) {
            this.secondary = new Object();
            return;
        }
        Executor executor = ze.c_2.b;
        this.secondary = executor;
        executor.execute(new y71(7, this, context));
    }

    @Override
    public d0.f1_2 G() {
        // Holds the same lock as close and the getters, so no acquire can overlap a close.
        synchronized (secondary) {
            Image image;
            try {
                image = ((ImageReader) primary).acquireNextImage();
            } catch (RuntimeException e) {
                // An uninitialized ImageReaderContext counts as no image and yields null. Any
                // other RuntimeException is rethrown. The reader also returns null when no new
                // image is pending.
                if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
                    throw e;
                }
                image = null;
            }
            if (image != null) {
                return new d0.b_2(image);
            }
        }
        return null;
    }

    /**
     * Scans the changes in list order and uses the first whose a matches position by q3.s_2.a.
     * Returns its h, or false when none matches or the list is empty.
     */
    public boolean hasSyncSampleAt(long position) {
        List changes = (List) ((n4.h_2) this.secondary).b;
        int size = changes.size();
        q3.v_2 match = null;
        for (int i = 0; i < size; i++) {
            q3.v_2 change = (q3.v_2) changes.get(i);
            if (q3.s_2.a(change.a, position)) {
                match = change;
                break;
            }
        }
        if (match != null) {
            return match.h;
        }
        return false;
    }

    @Override
    public void accept(Object object, Object object2) {
        mg.i_2 client = (mg.i_2) object;
        sg.f_2 task = (sg.f_2) object2;
        vf.f_2 listenerKey;
        boolean unregisterRemotely;
        // The key is taken and the holder cleared under this lock. A repeated call then finds a
        // null key and completes the task with FALSE.
        synchronized (this) {
            n6.e_2 holder = (n6.e_2) this.primary;
            listenerKey = (vf.f_2) holder.c;
            unregisterRemotely = this.flag;
            holder.b = null;
            holder.c = null;
        }
        if (listenerKey == null) {
            task.a(Boolean.FALSE);
            return;
        }
        // The client's map B is locked while the transport is removed, so two removals cannot both
        // get the same transport.
        synchronized (client.B) {
            mg.h_2 transport = (mg.h_2) client.B.remove(listenerKey);
            if (transport != null) {
                n6.e_2 transportHolder = transport.a.getCallbackHolder();
                transportHolder.b = null;
                transportHolder.c = null;
                // With flag false only the local entry is dropped and the task gets TRUE. With
                // flag true the service is called, and the task goes into the callback instead of
                // being completed here.
                if (unregisterRemotely) {
                    tf.d_2[] features = client.i();
                    if (features != null) {
                        tf.d_2 feature = null;
                        for (int i = 0; i < features.length; i++) {
                            // Looks for the location_updates_with_callback feature. If it is
                            // listed with a() of at least 1, request code 89 is used; otherwise it
                            // falls back to code 59.
                            if ("location_updates_with_callback".equals(features[i].a)) {
                                feature = features[i];
                                break;
                            }
                        }
                        if (feature != null && feature.a() >= 1L) {
                            qh_2 service = (mg.y_2) client.n();
                            int identityHashCode = System.identityHashCode(transport);
                            // The capacity is the number of digits plus 18, the length of
                            // ILocationCallback@. Example: hash 12345 gives 5+18=23.
                            int capacity = String.valueOf(identityHashCode).length() + 18;
                            String tag = new StringBuilder(capacity).append("ILocationCallback@").append(identityHashCode).toString();
                            mg.k request = new mg.k(2, null, transport, null, tag);
                            mg.e_2 callback = new mg.e_2(Boolean.TRUE, task);
                            Parcel parcel = service.R0();
                            mg.b_2.b(parcel, request);
                            parcel.writeStrongBinder(callback);
                            service.X0(parcel, 89);
                            return;
                        }
                    }
                    qh_2 service = (mg.y_2) client.n();
                    mg.g_2 callback = new mg.g_2(task);
                    mg.m_2 update = new mg.m_2(2, null, null, transport, null, callback, null);
                    Parcel parcel = service.R0();
                    mg.b_2.b(parcel, update);
                    service.X0(parcel, 59);
                } else {
                    task.a(Boolean.TRUE);
                }
                return;
            }
            // No transport was registered for this key, so there is nothing to remove and the task
            // gets FALSE.
            task.a(Boolean.FALSE);
        }
    }

    @Override
    public d0.f1_2 acquireLatestImage() {
        synchronized (secondary) {
            Image image;
            try {
                // Unlike G, the reader discards older queued images and returns only the newest.
                // The error handling is the same.
                image = ((ImageReader) primary).acquireLatestImage();
            } catch (RuntimeException e) {
                if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
                    throw e;
                }
                image = null;
            }
            if (image != null) {
                return new d0.b_2(image);
            }
        }
        return null;
    }

    @Override
    public void close() {
        // Closing under the lock keeps it from racing an acquire or a listener change.
        synchronized (secondary) {
            ((ImageReader) primary).close();
            return;
        }
    }

    @Override
    public void d(Throwable throwable) {
        // Cancellation is expected and stays silent. Any other failure is logged under
        // VideoCapture.
        if (!(throwable instanceof CancellationException)) {
            hl.a_2.t("VideoCapture", "Surface update completed with unexpected exception", throwable);
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 10: {
                StringBuilder stringBuilder = new StringBuilder("SingleSelectionLayout(isStartHandle=");
                stringBuilder.append(this.flag);
                stringBuilder.append(", crossed=");
                int state = compareState();
                // compareState gives 1 for CROSSED, 2 for NOT_CROSSED and 3 for COLLAPSED.
                String string = state != 1 ? (state != 2 ? (state != 3 ? "null" : "COLLAPSED") : "NOT_CROSSED") : "CROSSED";
                stringBuilder.append(string);
                stringBuilder.append(", info=");
                stringBuilder.append("\n\t");
                stringBuilder.append((androidx.datastore.preferences.protobuf.j_2) this.secondary);
                stringBuilder.append(')');
                return stringBuilder.toString();
            }
        }
    }

    public void addListener(fi_2 listener) {
        // The tracker is made lazily under the primary lock. tracker.f is then changed under
        // tracker.c, the same lock order removeListener uses.
        synchronized (this.primary) {
            if (this.secondary == null) {
                this.secondary = new ei_2();
            }
            ei_2 tracker = (ei_2) this.secondary;
            synchronized (tracker.c) {
                tracker.f.add(listener);
            }
        }
    }

    public void drainQueue(sg.i_2 result) {
        synchronized (this.primary) {
            // flag marks a drain in progress, so a concurrent call returns at once and only one
            // thread runs items.
            if (this.secondary == null || this.flag) {
                return;
            }
            this.flag = true;
        }
        while (true) {
            sg.h_2 pending;
            synchronized (this.primary) {
                // Each item is polled under the lock but run outside it. A callback can therefore
                // enqueue more without deadlock, and this loop picks those up.
                pending = (sg.h_2) ((ArrayDeque) this.secondary).poll();
                if (pending == null) {
                    // flag is cleared only when the queue is seen empty under the lock. An item
                    // enqueued after that waits for the next drainQueue call.
                    this.flag = false;
                    return;
                }
            }
            pending.a(result);
        }
    }

    public void removeListener(fi_2 listener) {
        synchronized (this.primary) {
            ei_2 tracker = (ei_2) this.secondary;
            if (tracker == null) {
                return;
            }
            synchronized (tracker.c) {
                tracker.f.remove(listener);
            }
        }
    }

    @Override
    public void x(k1_2 listener, Executor executor) {
        synchronized (secondary) {
            // Clears the removed flag. The d0.c_2 adapter passes images to listener through
            // executor, and the reader calls it on the handler from l0.o_2.f0().
            flag = false;
            d0.c_2 availableListener = new d0.c_2(this, executor, listener);
            ((ImageReader) this.primary).setOnImageAvailableListener(availableListener, l0.o_2.f0());
            return;
        }
    }

    public int compareState() {
        androidx.datastore.preferences.protobuf.j_2 info = (androidx.datastore.preferences.protobuf.j_2) this.secondary;
        int start = info.b;
        int end = info.c;
        // Returns 2 when start is before end, 1 when after, and 3 when equal. Example: b=4, c=9
        // gives 2.
        return start < end ? 2 : (start > end ? 1 : 3);
    }

    @Override
    public int g() {
        // These getters read the reader under the same lock as acquire and close.
        synchronized (secondary) {
            return ((ImageReader) this.primary).getImageFormat();
        }
    }

    @Override
    public int getHeight() {
        synchronized (secondary) {
            return ((ImageReader) this.primary).getHeight();
        }
    }

    @Override
    public Surface getSurface() {
        synchronized (secondary) {
            return ((ImageReader) this.primary).getSurface();
        }
    }

    @Override
    public int getWidth() {
        synchronized (secondary) {
            return ((ImageReader) this.primary).getWidth();
        }
    }

    public Activity getActivity() {
        Activity activity;
        // Returns null while no tracker exists. Otherwise it reads tracker.a under the primary
        // lock.
        synchronized (primary) {
            ei_2 tracker = (ei_2) this.secondary;
            if (tracker == null) {
                return null;
            }
            activity = tracker.a;
        }
        return activity;
    }

    public ImageReaderProxy copyWith(b21 matcher) {
        // getClass() rejects a null matcher. The result is a new kind-7 instance sharing this
        // splitter and flag, and this instance is unchanged.
        matcher.getClass();
        return new ImageReaderProxy((r21) this.secondary, this.flag, matcher);
    }

    @Override
    public void h(Object object) {
        qq0 request = (qq0) this.secondary;
        // The request is marked before the tracker receives it. tracker.h runs only when the flag
        // is set.
        request.a(true);
        tq0 tracker = (tq0) this.primary;
        tracker.a(request);
        if (this.flag) {
            tracker.h();
        }
    }

    @Override
    public void i() {
        synchronized (secondary) {
            // The listener is detached under the lock. x clears the flag again when it installs a
            // new listener.
            flag = true;
            ((ImageReader) this.primary).setOnImageAvailableListener(null, null);
            return;
        }
    }

    public void unregister() {
        l7.b_2 receiver = (l7.b_2) this.secondary;
        Context context = (Context) this.primary;
        // flag stops a second unregister. The kind-12 constructor leaves flag false, so this does
        // nothing until flag is set to true.
        if (this.flag) {
            context.unregisterReceiver(receiver);
            this.flag = false;
        }
    }

    @Override
    public int n() {
        synchronized (secondary) {
            return ((ImageReader) this.primary).getMaxImages();
        }
    }

    @Override
    public void onSuccess(Object result) {
        a5.l_2 pending = (a5.l_2) this.primary;
        z0_2 owner = (z0_2) this.secondary;
        // Acts only if this pending value is still the owner's u; a stale completion is ignored.
        // State 3 is never replaced.
        if (pending == owner.u) {
            int state = owner.w;
            if (state == 3) {
                return;
            }
            // M().f is called only on a real change. Example: w=2 with flag true sets w to 1 and
            // calls f(1).
            int newState = this.flag ? 1 : 2;
            if (newState == state) {
                return;
            }
            owner.w = newState;
            owner.M().f(newState);
        }
    }

    /**
     * Synchronized so the holder is read under the same lock that accept uses when it clears the
     * holder's fields.
     */
    public synchronized n6.e_2 getCallbackHolder() {
        return (n6.e_2) this.primary;
    }

    public void enqueue(sg.h_2 pending) {
        synchronized (this.primary) {
            if (this.secondary == null) {
                // The deque is created lazily. Items only wait here until drainQueue runs them.
                this.secondary = new ArrayDeque<>();
            }
            ((ArrayDeque) this.secondary).add(pending);
        }
    }

    @Override
    public void r(Throwable throwable) {
        qq0 request = (qq0) this.secondary;
        // Does nothing unless request.g() is true. Otherwise it records the throwable and marks
        // the request false, where h marks it true.
        boolean pending = request.g();
        if (!pending) return;
        tq0 tracker = (tq0) this.primary;
        request.b(throwable);
        request.a(false);
        tracker.a(request);
        if (this.flag) {
            tracker.h();
        }
    }

    public void release() {
        // Calls e() on the client once and nulls primary so later calls skip it.
        // Binder.flushPendingCommands then pushes this thread's pending binder commands to the
        // driver.
        synchronized (this.secondary) {
            wf.d_2 client = (zi_2) this.primary;
            if (client != null) {
                client.e();
                this.primary = null;
                Binder.flushPendingCommands();
            }
        }
    }

    // Reports the failure only once per instance.
    public synchronized void reportFailure(int errorCode) {
        if (this.flag) {
            return;
        }
        this.flag = true;
        // postEvent is called while this lock is held. Java monitors are reentrant, so taking the
        // same lock again is allowed.
        String message = jj0.c(errorCode, ((oh0) this.primary).a);
        postEvent(new s1_2(errorCode, message, "undefined", null, null));
    }

    public void initLifecycle(Context context) {
        synchronized (this.primary) {
            // flag is set only at the end. A context without an Application leaves it false, so a
            // later call can try again.
            if (this.flag) {
                return;
            }
            Context applicationContext = context.getApplicationContext();
            // Falls back to the given context when it has no application context.
            if (applicationContext == null) {
                applicationContext = context;
            }
            Application application;
            if (applicationContext instanceof Application) {
                application = (Application) applicationContext;
            } else {
                application = null;
            }
            if (application == null) {
                int level = ye.a0_2.b;
                ze.j_2.f("Can not cast Context to Application");
                return;
            }
            if (this.secondary == null) {
                this.secondary = new ei_2();
            }
            ei_2 tracker = (ei_2) this.secondary;
            // tracker.i keeps the tracker from being registered twice, even if addListener created
            // it first.
            if (!tracker.i) {
                application.registerActivityLifecycleCallbacks(tracker);
                if (context instanceof Activity) {
                    tracker.a((Activity) context);
                }
                tracker.b = application;
                kl_2 flagKey = ol_2.K1;
                // The tracker's j value comes from flag K1.
                tracker.j = (Long) ve.q_2.e.c.a(flagKey);
                tracker.i = true;
            }
            this.flag = true;
        }
    }

    public ImageReaderProxy(int kind) {
        this.kind = kind;
        // Kind 8 gets a list and a map, 15 leaves every field empty, and 16 gets only a lock. Kind
        // 4 gets the executor but, unlike the Context constructor, starts no task. Other kinds get
        // a lock with no tracker or queue yet, which is the state addListener, drainQueue and
        // enqueue expect.
        switch (kind) {
            case 4:
                this.secondary = ze.c_2.b;
                return;
            case 8:
                this.primary = new ArrayList<>();
                this.secondary = new HashMap<>();
                this.flag = false;
                return;
            case 15:
                return;
            case 16:
                this.primary = new Object();
                return;
            default:
                this.primary = new Object();
                this.secondary = null;
                this.flag = false;
                return;
        }
    }

    /**
     * Nothing is checked here. The objects passed must match what this kind's methods cast primary
     * and secondary to.
     */
    public ImageReaderProxy(int kind, Object primary, Object secondary, boolean flag) {
        this.kind = kind;
        this.flag = flag;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Kind 6 serves h and r, where flag decides whether tracker.h runs after the request is handed
     * over.
     */
    public ImageReaderProxy(tq0 tracker, qq0 request, boolean flag) {
        this.kind = 6;
        this.primary = tracker;
        this.secondary = request;
        this.flag = flag;
    }

    public ImageReaderProxy(kd_2 source) {
        this.kind = 1;
        // The three fields are read first. source.C() is then called and its result is not kept.
        this.primary = source.z();
        this.flag = source.A();
        this.secondary = source.B();
        source.C();
    }

    public ImageReaderProxy(jj0 errors, oh0 config, kx events) {
        this.kind = 5;
        this.primary = config;
        this.secondary = events;
        // flag starts false, so the first reportFailure posts an event.
        this.flag = false;
    }

    public ImageReaderProxy(r21 splitter) {
        // Defaults to flag false and the e21.b matcher.
        this(splitter, false, e21.b);
    }

    public ImageReaderProxy(r21 splitter, boolean flag, b21 matcher) {
        this.kind = 7;
        this.secondary = splitter;
        this.flag = flag;
        this.primary = matcher;
    }

    public ImageReaderProxy(x.j_2 characteristics) {
        this.kind = 18;
        this.primary = characteristics;
        // secondary holds the profiles from y.c_2.d. flag records whether the ten-bit capability
        // is listed, and a null capability array counts as not listed.
        this.secondary = y.c_2.d(characteristics);
        int[] capabilities = (int[]) characteristics.a(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        boolean supported = false;
        if (capabilities != null) {
            for (int capability : capabilities) {
                // 18 is the ten-bit dynamic range capability.
                if (capability == 18) {
                    supported = true;
                    break;
                }
            }
        }
        this.flag = supported;
    }

    public ImageReaderProxy(ImageReader imageReader) {
        this.kind = 9;
        this.secondary = new Object();
        // flag starts true, meaning no listener is set, until x installs one.
        this.flag = true;
        this.primary = imageReader;
    }

    public ImageReaderProxy(Context context, Handler handler, l7.v_2 listener) {
        this.kind = 12;
        // Keeps the application context so the receiver does not hold the caller's context. flag
        // stays false until it is set elsewhere.
        this.primary = context.getApplicationContext();
        this.secondary = new l7.b_2(this, handler, listener);
    }

    public ImageReaderProxy(mg.a_2 object, n6.e_2 holder) {
        this.kind = 13;
        this.secondary = object;
        // The holder goes in primary, where accept and getCallbackHolder read it. flag starts
        // true.
        this.flag = true;
        this.primary = holder;
    }

    public ImageReaderProxy(k1.o_2 o_2, n4.h_2 h_2) {
        this.kind = 14;
        this.primary = o_2;
        this.secondary = h_2;
    }

    public ImageReaderProxy(h7.k owner, n6.e_2 holder, int unused) {
        this.kind = 17;
        this.secondary = owner;
        this.primary = holder;
        // As with kind 13, the holder goes in primary and flag starts true.
        this.flag = true;
    }

    public ImageReaderProxy(z0_2 owner, a5.l_2 pending, boolean flag) {
        this.kind = 0;
        this.secondary = owner;
        this.primary = pending;
        // In onSuccess, flag picks state 1 over state 2.
        this.flag = flag;
    }
}
