/*
 * Bundles many unrelated suspend lambdas into one class: switchId picks the body, and receiver,
 * firstArg and secondArg hold that body's captured values. A caller starts a body through invoke.
 * Invoke calls create to copy the captures into a fresh instance, which for most ids also receives
 * the invoke value as receiver or firstArg, and then runs the copy with invokeSuspend. Each body
 * is a resumable step function: label records how far it got, and a call that returns
 * COROUTINE_SUSPENDED makes the body return that marker too. A later resume re-enters
 * invokeSuspend with the awaited result, and label routes it past the finished step. Locals do not
 * survive a suspension, so a body that needs one afterwards keeps it in receiver or firstArg.
 */
package app.coroutines

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.InputEvent
import androidx.work.CoroutineWorker
import app.async.SuspendBlock
import app.channels.BufferedChannel
import app.channels.ChannelCursor
import app.channels.ChannelFunctions
import app.channels.ClosedResult
import app.channels.FailedResult
import app.channels.ProducerTask
import app.channels.ProducingScope
import app.channels.ReceiveEnd
import app.channelstreams.ChannelStream
import app.collecting.CollectorLambda
import app.collections.ObjectVector
import app.core.UnitValue
import app.detection.GestureDetection
import app.execution.EmptyContext
import app.execution.ExecutionContext
import app.execution.Resumption
import app.executors.InlineExecutor
import app.functions.NoArgFunction
import app.functions.ThreeArgFunction
import app.functions.TwoArgFunction
import app.geometry.Bounds
import app.geometry.OffsetValue
import app.gesture.GestureScopeBlock
import app.gesture.GestureState
import app.gesture.IndexedAction
import app.gesture.IndexedCallback
import app.gesture.MergedBlock
import app.gestureloop.GestureLoop
import app.handlers.GestureHandler
import app.holders.ValueBox
import app.intercept.Interception
import app.interaction.Interaction
import app.interaction.InteractionHandle
import app.interaction.InteractionSink
import app.interaction.InteractionSource
import app.interaction.MutableInteractions
import app.intrinsics.SuspendMarker
import app.jobs.Builders
import app.jobs.CancellableResume
import app.jobs.DispatcherRegistry
import app.jobs.DisposeHandle
import app.jobs.StartMode
import app.jobs.Task
import app.jobs.TaskScope
import app.loading.LoadRequest
import app.mainthread.MainDispatcherHolder
import app.measurement.MeasurementFacade
import app.nodes.NodeCoordinates
import app.nodes.NodeUtils
import app.platform.SnapshotFlags
import app.playback.PlaybackBlock
import app.playback.PlaybackTask
import app.player.PlayerController
import app.pointer.PointerChange
import app.pointer.PointerInputNode
import app.pointer.PointerScope
import app.producers.ProduceBlock
import app.ranges.SteppedRange
import app.reading.StateRead
import app.requesters.BoundsCalculator
import app.requesters.ViewRequester
import app.runtime.ActionArgument
import app.runtime.CollectBlock
import app.runtime.CollectorAdapter
import app.runtime.FlowTarget
import app.runtime.ScopedAction
import app.runtime.SnapshotStreams
import app.runtime.StateSource
import app.runtime.ValueProducer
import app.scroll.MutateBlock
import app.scroll.ScrollPriority
import app.scrolling.DragEvent
import app.scrolling.DragHandler
import app.scrolling.DragReceiver
import app.scrolling.DragScope
import app.scrolling.DraggableNode
import app.scrolling.PressScope
import app.scrolling.ScrollSession
import app.scrolling.ScrollTarget
import app.scrolling.ViewRequest
import app.selection.ForwardingCollector
import app.selection.SelectionRequest
import app.selection.StateReader
import app.shared.ResultChecks
import app.snapshots.SnapshotGlobals
import app.state.ObservedState
import app.state.StateSink
import app.store.CompletionBlock
import app.store.DataState
import app.store.FailedState
import app.store.FinalState
import app.store.StoreBlock
import app.store.StoreEngine
import app.store.StoreState
import app.store.StoreStep
import app.store.UninitializedState
import app.store.UpdateRequest
import app.store.WrappedStream
import app.streams.ComposedStream
import app.streams.FinallyStream
import app.streams.SharedStream
import app.streams.StateStream
import app.streams.Stream
import app.streams.StreamCollector
import app.streams.StreamOps
import app.streams.ThrowingCollector
import app.windowbackend.WindowBackend
import app.windowinfo.ChannelConsumer
import app.windowinfo.WindowTracker
import app.work.EventTarget
import app.work.Registration
import app.work.StartableJob
import com.google.android.gms.internal.ads.cx1
import com.google.android.gms.internal.ads.qv0
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Every constructor passes arity 2 to the base, matching invoke's pair of invoke value and
 * completion. The same class serves as the template that invoke is called on and as the fresh copy
 * that create returns and runs.
 */
class SuspendBlockLambda : SuspendBlock, TwoArgFunction {
    /**
     * Resume point of the running body. 0 means not started, and each body sets it just before a
     * suspending call so that the next invokeSuspend re-enters after that call. Any value a body
     * does not expect makes it throw the resume-before-invoke IllegalStateException.
     */
    var label: Int = 0
    /**
     * Fixed at construction and read by create, invoke and invokeSuspend to pick the body. Values
     * 0 to 25 have their own branches, and every other value, including the 26 set by the
     * ViewRequester constructor, falls to the else branches.
     */
    val switchId: Int
    /**
     * For most ids create fills this with the value given to invoke. Ids 4, 11, 14, 18, 20, 21 and
     * 26 take it from a constructor instead. Bodies 6, 19 and 25 also overwrite it to keep a local
     * alive across a suspension.
     */
    var receiver: Any? = null
    /**
     * Mutable for two reasons: body 6 receives the invoke value here through create, and bodies 6
     * and 25 reuse it as a slot for a local that must survive a suspension.
     */
    var firstArg: Any? = null
    /**
     * Never reassigned. The single-capture constructor puts its one value here, so for ids 6 and
     * 25 this field, not firstArg, holds the engine or the channel.
     */
    val secondArg: Any?

    constructor(block: ThreeArgFunction, pressScope: PressScope, change: PointerChange, completion: Resumption?) : super(2, completion) {
        this.switchId = 18
        this.receiver = block
        this.firstArg = pressScope
        this.secondArg = change
    }

    /**
     * Captures for id 7. Receiver stays null on this template and is set on each copy by create to
     * the scope given to invoke.
     */
    constructor(engine: StoreEngine, transform: TwoArgFunction, completion: Resumption?) : super(2, completion) {
        this.switchId = 7
        this.firstArg = engine
        this.secondArg = transform
    }

    /**
     * Three-capture form for ids whose receiver is part of the captured state: 4, 11, 14, 20 and
     * 21. Create calls it with the template's own receiver, so the invoke value is not used for
     * these ids.
     */
    constructor(receiver: Any?, firstArg: Any?, secondArg: Any?, completion: Resumption?, id: Int) : super(2, completion) {
        this.switchId = id
        this.receiver = receiver
        this.firstArg = firstArg
        this.secondArg = secondArg
    }

    /**
     * Two-capture form. Most ids built with it get their receiver later, when create attaches the
     * invoke value. Body 14 also uses it with a null completion to build the id-13 drag lambda it
     * hands to MutateBlock.
     */
    constructor(firstArg: Any?, secondArg: Any?, completion: Resumption?, id: Int) : super(2, completion) {
        this.switchId = id
        this.firstArg = firstArg
        this.secondArg = secondArg
    }

    /**
     * Single-capture form for ids 6 and 25. The capture goes to secondArg, leaving receiver and
     * firstArg free for the body to fill.
     */
    constructor(firstArg: Any?, completion: Resumption?, id: Int) : super(2, completion) {
        this.switchId = id
        this.secondArg = firstArg
    }

    /**
     * Captures for id 17; the drag scope arrives later as receiver.
     */
    constructor(session: ScrollSession, block: TwoArgFunction, completion: Resumption?) : super(2, completion) {
        this.switchId = 17
        this.firstArg = session
        this.secondArg = block
    }

    /**
     * Captures for the bring-into-view body, id 26, which the else branches run.
     */
    constructor(requester: ViewRequester, coordinates: NodeCoordinates, boundsProvider: NoArgFunction, completion: Resumption?) : super(2, completion) {
        this.switchId = 26
        this.receiver = requester
        this.firstArg = coordinates
        this.secondArg = boundsProvider
    }

    /**
     * Returns a new instance with the template's captures, the given completion and label 0, so
     * running a body never changes the template and each invoke starts fresh. Example: an id-3
     * template holding a source and a sink, invoked with scope S, yields a copy whose receiver is
     * S. Ids 0, 4, 11, 14, 18, 20, 21, 25 and 26 ignore value. The casts fail at once if a
     * template was built with the wrong captures.
     */
    override fun create(value: Any?, completion: Resumption): Resumption = when(switchId) {
        0 -> SuspendBlockLambda(firstArg as PendingWork, secondArg as CoroutineWorker, completion, 0)
        1 -> SuspendBlockLambda(firstArg as GestureState, secondArg as SelectionRequest, completion, 1).also { it.receiver = value }
        2 -> SuspendBlockLambda(firstArg as GestureHandler, secondArg as GestureState, completion, 2).also { it.receiver = value }
        3 -> SuspendBlockLambda(firstArg as StateSource, secondArg as StateSink, completion, 3).also { it.receiver = value }
        4 -> SuspendBlockLambda(receiver as StartableJob, firstArg as Registration, secondArg as InteractionHandle, completion, 4)
        5 -> SuspendBlockLambda(firstArg as InteractionSource, secondArg as EventTarget, completion, 5).also { it.receiver = value }
        // Id 6 is the one case where the invoke value lands in firstArg, and body 6 reads it from
        // there as the downstream StreamCollector.
        6 -> SuspendBlockLambda(secondArg as StoreEngine, completion, 6).also { it.firstArg = value }
        7 -> SuspendBlockLambda(firstArg as StoreEngine, secondArg as TwoArgFunction, completion).also { it.receiver = value }
        8 -> SuspendBlockLambda(firstArg as ScopedAction, secondArg as ActionArgument, completion, 8).also { it.receiver = value }
        9 -> SuspendBlockLambda(firstArg as ExecutionContext, secondArg as Stream, completion, 9).also { it.receiver = value }
        10 -> SuspendBlockLambda(firstArg as ObservedState, secondArg as FlowTarget, completion, 10).also { it.receiver = value }
        11 -> SuspendBlockLambda(receiver as InteractionSink, firstArg as Interaction, secondArg as DisposeHandle?, completion, 11)
        12 -> SuspendBlockLambda(firstArg as PlayerController, secondArg as PlaybackTask, completion, 12).also { it.receiver = value }
        13 -> SuspendBlockLambda(firstArg as DraggableNode, secondArg as TwoArgFunction, completion, 13).also { it.receiver = value }
        14 -> SuspendBlockLambda(receiver as DraggableNode, firstArg as ScrollPriority, secondArg as TwoArgFunction, completion, 14)
        15 -> SuspendBlockLambda(firstArg as DragHandler, secondArg as DragEvent, completion, 15).also { it.receiver = value }
        16 -> SuspendBlockLambda(firstArg as DragHandler, secondArg as ScrollSession, completion, 16).also { it.receiver = value }
        17 -> SuspendBlockLambda(firstArg as ScrollSession, secondArg as TwoArgFunction, completion).also { it.receiver = value }
        18 -> SuspendBlockLambda(receiver as ThreeArgFunction, firstArg as PressScope, secondArg as PointerChange, completion)
        19 -> SuspendBlockLambda(firstArg as TwoArgFunction, secondArg as LoadRequest, completion, 19).also { it.receiver = value }
        20 -> SuspendBlockLambda(receiver as MeasurementFacade, firstArg as Uri, secondArg as InputEvent, completion, 20)
        21 -> SuspendBlockLambda(receiver as ExecutionContext, firstArg as Stream, secondArg as ValueProducer, completion, 21)
        22 -> SuspendBlockLambda(firstArg as WindowTracker, secondArg as Context, completion, 22).also { it.receiver = value }
        23 -> SuspendBlockLambda(firstArg as WindowTracker, secondArg as Activity, completion, 23).also { it.receiver = value }
        24 -> SuspendBlockLambda(firstArg as StreamCollector, secondArg as ChannelStream, completion, 24).also { it.receiver = value }
        25 -> SuspendBlockLambda(secondArg as BufferedChannel, completion, 25)
        else -> SuspendBlockLambda(receiver as ViewRequester, firstArg as NodeCoordinates, secondArg as NoArgFunction, completion)
    }

    /**
     * Entry point for callers: builds a fresh copy through create and runs it until its first
     * suspension or completion. Every branch except 0 returns what invokeSuspend returns.
     * COROUTINE_SUSPENDED therefore reaches the caller, and the rest of the body runs later
     * through the completion.
     */
    override fun invoke(value: Any?, completion: Any?): Any? = when(switchId) {
        0 -> {
            val lambda = create(value, completion as Resumption) as SuspendBlockLambda
            val unit = UnitValue.INSTANCE
            lambda.invokeSuspend(unit)
            unit
        }
        1 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        2 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        3 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        4 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        5 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        6 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        7 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        8 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        9 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        10 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        11 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        12 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        13 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        14 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        15 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        16 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        17 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        18 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        19 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        20 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        21 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        22 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        23 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        24 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        25 -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
        else -> (create(value, completion as Resumption) as SuspendBlockLambda).invokeSuspend(UnitValue.INSTANCE)
    }

    /**
     * Runs or resumes the body chosen by switchId. On first entry, result is the Unit passed by
     * invoke. On resume, it is whatever the awaited call produced, and each body passes it to
     * ResultChecks.throwOnFailure before using it.
     */
    override fun invokeSuspend(result: Any?): Any? {
        var outcome = result
        when(switchId) {
            0 -> {
                val state = label
                if (state == 0) {
                    ResultChecks.throwOnFailure(outcome)
                    receiver = firstArg as PendingWork
                    label = 1
                    throw IllegalStateException("Not implemented")
                }
                if (state != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val work = receiver as PendingWork
                ResultChecks.throwOnFailure(outcome)
                // After a resume at label 1, the resumed value completes the pending work's
                // result.
                work.result.complete(outcome)
                return UnitValue.INSTANCE
            }
            1 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scope = receiver as PointerScope
                    val data = firstArg as GestureState
                    val request = secondArg as SelectionRequest
                    // GestureScopeBlock receives the pointer scope, the gesture state and the
                    // selection request, and is run through Builders.runScoped.
                    val job = GestureScopeBlock(scope, data, request, null)
                    // Label is set to 1 before the suspending call, so a later resume skips setup
                    // and only checks the result. The same order is used by the bodies below.
                    label = 1
                    if (Builders.runScoped(job, this) === suspended) return suspended
                }
                return UnitValue.INSTANCE
            }
            2 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scope = receiver as PointerScope
                    // The pointer scope must also be a PointerInputNode, because the owner's
                    // viewSettings are read through NodeUtils.requireOwner; a scope of any other
                    // type fails this cast.
                    val node = scope as PointerInputNode
                    val settings = NodeUtils.requireOwner(node).viewSettings
                    val now = com.google.android.gms.internal.consent_sdk.x_2(settings)
                    val handler = firstArg as GestureHandler
                    val data = secondArg as GestureState
                    // The value derived from the owner's view settings is computed once, before
                    // the loop exists, and is given to GestureLoop with the handler and the
                    // gesture state. It stays fixed for the life of that loop object.
                    val loop = GestureLoop(handler, now, data, null)
                    label = 1
                    // GestureDetection.awaitEach drives the loop over this pointer scope; the body
                    // completes with Unit only once that call returns.
                    if (GestureDetection.awaitEach(scope, loop, this) === suspended) return suspended
                }
                return UnitValue.INSTANCE
            }
            3 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scope = receiver as TaskScope
                    val source = firstArg as StateSource
                    // The state source is read through StateReader mode 1 and turned into a stream
                    // by SnapshotStreams.streamOf. ForwardingCollector mode 0 hands each value to
                    // the sink, together with the task scope.
                    val flow = SnapshotStreams.streamOf(StateReader(source, 1))
                    val sink = secondArg as StateSink
                    val collector = ForwardingCollector(0, sink, scope)
                    label = 1
                    // The body finishes only when collect returns, so it lasts as long as the
                    // stream does, unless collection throws.
                    if (flow.collect(collector, this) === suspended) return suspended
                }
                return UnitValue.INSTANCE
            }
            4 -> {
                // The handle and registration are read before the state check because the cleanup
                // paths need them both on first run and on resume.
                val handle = secondArg as InteractionHandle
                val request = firstArg as Registration
                val listeners = request.listeners
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultChecks.throwOnFailure(outcome)
                }
                // The try covers the first run of the job and also the failure check after a
                // resume. A job that throws, or one resumed with a failure, still removes its
                // handle and releases the registration. A suspension returns from inside the try
                // without cleanup, and cleanup then happens on the later resume.
                try {
                    if (state != 0) {
                        ResultChecks.throwOnFailure(outcome)
                    } else {
                        val job = receiver as StartableJob
                        label = 1
                        if (job.run(this) === suspended) return suspended
                    }
                } catch (exception: Throwable) {
                    listeners.remove(handle)
                    NodeUtils.release(request)
                    throw exception
                }
                // Normal completion performs the same two cleanup steps as the catch, in the same
                // order: listener removal first, then NodeUtils.release.
                listeners.remove(handle)
                NodeUtils.release(request)
                return UnitValue.INSTANCE
            }
            5 -> {
                var value: Any? = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                    value = UnitValue.INSTANCE
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scope = receiver as TaskScope
                    // The interactions are read after casting the captured source to
                    // MutableInteractions, so the InteractionSource given to this id must be that
                    // type.
                    val events = (firstArg as MutableInteractions).interactions
                    val target = secondArg as EventTarget
                    // ForwardingCollector mode 1 forwards each interaction to the event target
                    // within the task scope, and SharedStream.collectTo collects the shared stream
                    // into it.
                    val collector = ForwardingCollector(1, target, scope)
                    label = 1
                    SharedStream.collectTo(events, collector, this)
                }
                return value
            }
            // Serves a downstream collector from the store in three steps: obtain a StoreState,
            // emit the current data if there is any, then collect a stream of further updates. It
            // can suspend at three points, and each resume re-enters with label 1, 2 or 3.
            6 -> {
                val unit: Any? = UnitValue.INSTANCE
                val delegate = secondArg as StoreEngine
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                var parent: StreamCollector
                var block: StoreState
                // The emitted block groups the steps up to the first emission. Leaving it, either
                // after an emit or on resume at label 2, continues to the update stream with
                // parent and block set.
                run emitted@{
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                if (state != 3) {
                                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                                }
                                ResultChecks.throwOnFailure(outcome)
                                return unit
                            }
                            // Resuming at label 2 restores the DataState and the collector that
                            // were saved into receiver and firstArg before the emit, because no
                            // local survives a suspension.
                            block = receiver as DataState
                            parent = firstArg as StreamCollector
                            ResultChecks.throwOnFailure(outcome)
                            return@emitted
                        }
                        parent = firstArg as StreamCollector
                        ResultChecks.throwOnFailure(outcome)
                    } else {
                        ResultChecks.throwOnFailure(outcome)
                        parent = firstArg as StreamCollector
                        // The collector is stored back into firstArg so it is still available if
                        // the following call suspends.
                        firstArg = parent
                        label = 1
                        // StoreBlock mode 2 runs inside the context of the engine's scope through
                        // Builders.runWithin. Its result, whether returned directly or delivered
                        // on resume at label 1, is the StoreState examined below.
                        val deferred = Builders.runWithin(delegate.scope.context(), StoreBlock(delegate, null, 2), this)
                        if (deferred === suspended) return suspended
                        outcome = deferred
                    }
                    // Four cases follow: DataState emits its value and continues,
                    // UninitializedState and FailedState throw, and FinalState ends the body with
                    // Unit without collecting anything further.
                    block = outcome as StoreState
                    if (block is DataState) {
                        val handler = block as DataState
                        val current = handler.value
                        firstArg = parent
                        receiver = handler
                        label = 2
                        // The emit suspends at label 2; its resume restores parent and block from
                        // the fields set just above.
                        if (parent.emit(current, this) === suspended) return suspended
                    } else {
                        if (block is UninitializedState) {
                            // An uninitialized state at this point is never emitted; it raises an
                            // IllegalStateException instead.
                            throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        }
                        if (block is FailedState) {
                            throw (block as FailedState).error
                        }
                        if (block is FinalState) {
                            return unit
                        }
                    }
                }
                // The update stream is built in layers around the engine's state flow: StoreBlock
                // mode 0, StoreStep mode 2, a stage built from the last StoreState, a
                // WrappedStream, and finally a FinallyStream carrying CompletionBlock for the
                // engine.
                val stateFlow = delegate.stateHolder.flow as StateStream
                val reader = StoreBlock(delegate, null, 0)
                val started = ComposedStream(reader, stateFlow)
                val step = StoreStep(2, null, 0)
                val filtered = ComposedStream(started, step)
                val mapper = qv0(block, null, 5)
                val mapped = ComposedStream(filtered, mapper)
                val wrapped = WrappedStream(mapped)
                val completion = CompletionBlock(delegate, null)
                val finalFlow = FinallyStream(wrapped, completion)
                // Both save slots are cleared before the final collect, so this instance no longer
                // references the DataState or the collector while the collection runs. A resume at
                // label 3 needs neither of them.
                firstArg = null
                receiver = null
                label = 3
                // When the downstream is a ThrowingCollector, the body throws its stored error
                // instead of collecting.
                if (parent is ThrowingCollector) {
                    throw (parent as ThrowingCollector).error
                }
                val collected = finalFlow.collect(parent, this)
                // Any result from collect other than the suspension marker ends the body with
                // Unit.
                if ((if (collected !== suspended) unit else collected) !== suspended) {
                    return unit
                }
                return suspended
            }
            // Sends an update request to the engine's actor and waits for its answer. The request
            // carries the transform, a fresh completable, the current state snapshot and the
            // caller's context. The completable's value becomes the body's result.
            7 -> {
                val engine = firstArg as StoreEngine
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scope = receiver as TaskScope
                    val action = Builders.newCompletable()
                    val snapshot = engine.stateHolder.current()
                    val subscriber = secondArg as TwoArgFunction
                    val context = scope.context()
                    val request = UpdateRequest(subscriber, action, snapshot, context)
                    val actor = engine.actor
                    // The trySend call does not suspend. A closed queue throws its cause, or an
                    // exception built from a closed-normally message when there is no cause. Any
                    // other failure throws "Check failed."
                    val offerResult = (actor.queue as BufferedChannel).trySend(request)
                    if (offerResult is ClosedResult) {
                        val cause = offerResult.cause
                        throw cause ?: cx1("Channel was closed normally")
                    }
                    if (offerResult is FailedResult) {
                        throw IllegalStateException("Check failed.")
                    }
                    // The pending counter is read and then incremented, and only a previous count
                    // of zero launches the consumer in the actor's scope. Example: with the
                    // counter at 0, this request launches it and leaves the counter at 1. A second
                    // request then reads 1 and skips the launch.
                    if (((actor.pending as ValueBox).value as AtomicInteger).getAndIncrement() == 0) {
                        Builders.launchIn(actor.scope as TaskScope, null, androidx.lifecycle.n0_2(actor, null, 17), 3)
                    }
                    label = 1
                    // The awaitValue call suspends at label 1 until the completable has a value.
                    // That value, whether returned directly or delivered on resume, is returned
                    // unchanged.
                    outcome = action.awaitValue(this)
                    if (outcome === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            8 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scope = receiver as TaskScope
                    val action = firstArg as ScopedAction
                    val argument = secondArg as ActionArgument
                    label = 1
                    // The scoped action runs with the task scope and its captured argument; the
                    // body adds only the Unit result after it completes.
                    if (action.invoke(scope, argument, this) === suspended) return suspended
                }
                return UnitValue.INSTANCE
            }
            // Collects the captured stream into the producer given to invoke, choosing between two
            // paths by the captured context.
            9 -> {
                val source = secondArg as Stream
                val context = firstArg as ExecutionContext
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1 && state != 2) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val collector = receiver as ValueProducer
                    // The empty context collects in place through CollectorAdapter mode 0 under
                    // label 1. Any other context runs CollectBlock mode 0 inside that context
                    // under label 2. Both labels resume the same way, so they only record which
                    // path suspended.
                    if (context == EmptyContext.INSTANCE) {
                        val adapter = CollectorAdapter(collector, 0)
                        label = 1
                        if (source.collect(adapter, this) === suspended) return suspended
                    } else {
                        val block = CollectBlock(source, collector, null, 0)
                        label = 2
                        if (Builders.runWithin(context, block, this) === suspended) return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            10 -> {
                val flow = firstArg as ObservedState
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val producer = receiver as ValueProducer
                    // StateRead mode 0 over the observed state becomes a snapshot stream.
                    // CollectorLambda mode 1 carries the producer, the state and the flow target
                    // for each value.
                    val stream = SnapshotStreams.streamOf(StateRead(flow, 0))
                    val target = secondArg as FlowTarget
                    val collector = CollectorLambda(producer, flow, target, 1)
                    label = 1
                    if (stream.collect(collector, this) === suspended) return suspended
                }
                return UnitValue.INSTANCE
            }
            11 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    // The sink must be a MutableInteractions for the emit. After the emit
                    // completes, directly or on resume, the optional dispose handle is released; a
                    // null handle is skipped.
                    val sink = receiver as InteractionSink
                    val interaction = firstArg as Interaction
                    label = 1
                    if ((sink as MutableInteractions).emit(interaction, this) === suspended) {
                        return suspended
                    }
                }
                // A failure delivered on resume throws at the check above, so disposal is reached
                // only after a successful emit.
                val handle = secondArg as DisposeHandle?
                handle?.dispose()
                return UnitValue.INSTANCE
            }
            12 -> {
                val controller = firstArg as PlayerController
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scope = receiver as TaskScope
                    val defaultDispatcher = DispatcherRegistry.DEFAULT
                    val mainDispatcher = MainDispatcherHolder.dispatcher.immediate
                    val playback = secondArg as PlaybackTask
                    // PlaybackBlock mode 1 starts asynchronously in the task scope, on the
                    // immediate form of the main dispatcher, with start mode 2. The body awaits it
                    // under label 1 and returns its value.
                    val deferred = Builders.startAsync(scope, mainDispatcher, PlaybackBlock(playback, controller, null, 1), 2)
                    label = 1
                    outcome = deferred.awaitValue(this)
                    if (outcome === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            // Keeps the node's dragging flag true for exactly the span of the user block. It
            // becomes false again after normal completion, after a throw, and after a failure
            // delivered on resume.
            13 -> {
                val dragging = (firstArg as DraggableNode).dragging
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        ResultChecks.throwOnFailure(outcome)
                    } catch (throwable: Throwable) {
                        dragging.setValue(false)
                        throw throwable
                    }
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scope = receiver as DragScope
                    // The flag is set before the block is called, so anything reading it while the
                    // block runs sees true.
                    dragging.setValue(true)
                    try {
                        val block = secondArg as TwoArgFunction
                        label = 1
                        if (block.invoke(scope, this) === suspended) {
                            return suspended
                        }
                    } catch (throwable: Throwable) {
                        dragging.setValue(false)
                        throw throwable
                    }
                }
                dragging.setValue(false)
                return UnitValue.INSTANCE
            }
            14 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val node = receiver as DraggableNode
                    val mutex = node.mutationLock
                    val priority = node.priority
                    val scrollPriority = firstArg as ScrollPriority
                    val block = secondArg as TwoArgFunction
                    // The id-13 lambda is built from this node and the user block, which places
                    // the dragging flag around the block. MutateBlock receives it together with
                    // the requested priority, the node's mutation lock and the node's own
                    // priority.
                    val inner = SuspendBlockLambda(node, block, null, 13)
                    label = 1
                    // Builders.runScoped starts MutateBlock, and the body resumes at label 1 when
                    // that call finishes.
                    if (Builders.runScoped(MutateBlock(scrollPriority, mutex, inner, priority, null), this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            15 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val dragReceiver = receiver as DragReceiver
                    val handler = firstArg as DragHandler
                    val event = secondArg as DragEvent
                    // The drag receiver and the event are bundled as IndexedAction 27 and passed
                    // to the handler, which may suspend.
                    val action = IndexedAction(27, dragReceiver, event)
                    label = 1
                    if (handler.invoke(action, this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            16 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scrollTarget = receiver as ScrollTarget
                    val handler = firstArg as DragHandler
                    val session = secondArg as ScrollSession
                    // Same shape as body 15, with IndexedAction 28 carrying the scroll target and
                    // the session.
                    val action = IndexedAction(28, scrollTarget, session)
                    label = 1
                    if (handler.invoke(action, this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            17 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val dragScope = receiver as DragScope
                    val session = firstArg as ScrollSession
                    // The drag scope is stored on the session before the block runs, so it is in
                    // place for the whole call. The block receives the session's scroll target,
                    // not the drag scope.
                    session.dragScope = dragScope
                    val block = secondArg as TwoArgFunction
                    val target = session.scrollTarget
                    label = 1
                    if (block.invoke(target, this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            18 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val block = receiver as ThreeArgFunction
                    val pressScope = firstArg as PressScope
                    // Only the position of the pointer change is passed on, wrapped in an
                    // OffsetValue, alongside the press scope.
                    val position = (secondArg as PointerChange).position
                    val offset = OffsetValue(position)
                    label = 1
                    if (block.invoke(pressScope, offset, this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            19 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                val ref: AtomicReference<*>
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ref = receiver as AtomicReference<*>
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scope = receiver as TaskScope
                    // The empty AtomicReference is shared with MergedBlock mode 9, and whatever
                    // that block leaves in it is read back as a Task after runScoped returns.
                    val deferredProvider = AtomicReference<Any?>(null)
                    ref = deferredProvider
                    val block = firstArg as TwoArgFunction
                    val request = secondArg as LoadRequest
                    val collector = MergedBlock(block, request, scope, deferredProvider, null, 9)
                    // The reference is kept in receiver because it must outlive a suspension of
                    // runScoped; a resume at label 1 reads it back from there.
                    receiver = deferredProvider
                    label = 1
                    outcome = Builders.runScoped(collector, this)
                    // After runScoped completes, directly or on resume, any Task left in the
                    // reference is cancelled with a null cause, and runScoped's result is
                    // returned.
                    if (outcome === suspended) return suspended
                }
                (ref.get() as Task?)?.cancel(null)
                return outcome
            }
            20 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val client = (receiver as MeasurementFacade).client
                    val uri = firstArg as Uri
                    val inputEvent = secondArg as InputEvent
                    label = 1
                    // The client taken from the facade registers the source with the URI and the
                    // input event; the body returns Unit once that call completes.
                    if (client.registerSource(uri, inputEvent, this) === suspended) {
                        return suspended
                    }
                }
                return UnitValue.INSTANCE
            }
            21 -> {
                // The fields are laid out differently from body 9: receiver holds the context,
                // firstArg the stream and secondArg the producer, all captured at construction.
                val collector = secondArg as ValueProducer
                val source = firstArg as Stream
                val context = receiver as ExecutionContext
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1 && state != 2) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    // This makes the same split as id 9: direct collection for the empty context,
                    // otherwise CollectBlock runs inside context.
                    if (context == EmptyContext.INSTANCE) {
                        // Adapter mode 2 and CollectBlock mode 1 are what distinguish this body's
                        // collectors from those of body 9.
                        val adapter = CollectorAdapter(collector, 2)
                        label = 1
                        if (source.collect(adapter, this) === suspended) {
                            return suspended
                        }
                    } else {
                        val block = CollectBlock(source, collector, null, 1)
                        label = 2
                        if (Builders.runWithin(context, block, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return UnitValue.INSTANCE
            }
            22 -> {
                val host = firstArg as WindowTracker
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scope = receiver as ProducingScope
                    // ChannelConsumer mode 0 wraps the producing scope and is registered with the
                    // tracker's backend for the captured Context, using InlineExecutor mode 3.
                    val consumer = ChannelConsumer(scope, 0)
                    (host.backend as WindowBackend).register(secondArg as Context, InlineExecutor(3), consumer)
                    // IndexedCallback 12 holds the tracker and the consumer and is passed with the
                    // scope to ChannelFunctions.awaitClose. The body ends with Unit when that call
                    // returns.
                    val block = IndexedCallback(12, host, consumer)
                    label = 1
                    if (ChannelFunctions.awaitClose(scope, block, this) === suspended) return suspended
                }
                return UnitValue.INSTANCE
            }
            23 -> {
                val host = firstArg as WindowTracker
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scope = receiver as ProducingScope
                    // Same as body 22, but registers for the captured Activity, with
                    // ChannelConsumer mode 1 and IndexedCallback 13.
                    val consumer = ChannelConsumer(scope, 1)
                    (host.backend as WindowBackend).register(secondArg as Activity, InlineExecutor(3), consumer)
                    val block = IndexedCallback(13, host, consumer)
                    label = 1
                    if (ChannelFunctions.awaitClose(scope, block, this) === suspended) return suspended
                }
                return UnitValue.INSTANCE
            }
            // Runs the captured channel stream as a producer in the task scope and forwards what
            // it produces to the collector.
            24 -> {
                var unit: Any? = UnitValue.INSTANCE
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val scope = receiver as TaskScope
                    val collector = firstArg as StreamCollector
                    val stream = secondArg as ChannelStream
                    val streamContext = stream.context
                    val capacity = stream.capacity
                    // a capacity of -3 is passed on as -2
                    val channelCapacity = if (capacity == -3) -2 else capacity
                    val overflow = stream.overflow
                    val startMode = StartMode.ATOMIC
                    val producerBlock = ProduceBlock(stream, null, 1)
                    // The channel is created from the adjusted capacity, mode 4 and the stream's
                    // overflow setting. The producer's context merges the task scope with the
                    // stream's own context.
                    val channel = ChannelFunctions.createChannel(channelCapacity, 4, overflow)
                    val combined = Builders.mergeContext(scope, streamContext)
                    val producer = ProducerTask(combined, channel)
                    // The producer starts in ATOMIC mode with ProduceBlock mode 1 before
                    // emitAllFrom is called, so forwarding reads from a producer that has already
                    // been started.
                    producer.start(startMode, producer, producerBlock)
                    label = 1
                    // The emitAllFrom call forwards the producer's values into the collector, with
                    // its flag set to true. The body returns the suspension marker if that call
                    // suspends, otherwise Unit.
                    val emitted = StreamOps.emitAllFrom(collector, producer, true, this)
                    if ((if (emitted !== suspended) unit else emitted) === suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            // Drains the captured channel, and after each received element checks the global
            // snapshot state for pending changes and applies them. The channel is cancelled when
            // iteration ends normally, and cancelled with the failure when anything throws.
            25 -> {
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                val channel: ReceiveEnd
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resume, the channel and the cursor come back from receiver and firstArg,
                    // where they were saved before each hasNextValue call.
                    channel = receiver as ReceiveEnd
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    channel = secondArg as BufferedChannel
                }
                try {
                    val cursor: ChannelCursor
                    if (state != 0) {
                        cursor = firstArg as ChannelCursor
                        ResultChecks.throwOnFailure(outcome)
                    } else {
                        // The cursor is created once, on first entry; every later pass reuses the
                        // one saved in firstArg.
                        cursor = ChannelCursor(channel as BufferedChannel)
                        receiver = channel
                        firstArg = cursor
                        label = 1
                        outcome = cursor.hasNextValue(this)
                        if (outcome === suspended) return suspended
                    }
                    // The received element itself is not used; its arrival only triggers the
                    // snapshot check below.
                    while (outcome as Boolean) {
                        cursor.next()
                        // The pending flag is cleared on every element, ahead of the check for
                        // pending changes.
                        SnapshotFlags.pending.set(false)
                        val lock = SnapshotGlobals.lock
                        // The observer lookup and its pending-changes test run under the global
                        // snapshot lock. Their result is reduced to 1 or 0, so applyChanges is
                        // called only after the lock is released.
                        val hasChanges = synchronized(lock) {
                            val observer = SnapshotGlobals.current.pendingObserver
                            if (observer != null && observer.hasPendingChanges()) 1 else 0
                        }
                        if (hasChanges != 0) {
                            SnapshotGlobals.applyChanges()
                        }
                        // The channel and cursor are saved again before each hasNextValue, because
                        // that call may suspend and the loop then resumes at label 1.
                        receiver = channel
                        firstArg = cursor
                        label = 1
                        outcome = cursor.hasNextValue(this)
                        if (outcome === suspended) return suspended
                    }
                } catch (throwable: Throwable) {
                    try {
                        throw throwable
                    } finally {
                        // Anything thrown, including a failure delivered on resume, cancels the
                        // channel with that throwable through cancelConsumed before it propagates.
                        ChannelFunctions.cancelConsumed(channel, throwable)
                    }
                }
                // When the loop ends because hasNextValue returned false, the channel is cancelled
                // with no cause.
                channel.cancel(null)
                return UnitValue.INSTANCE
            }
            else -> {
                // Brings the requester's bounds into view and waits until the request finishes.
                // Bounds that are null or already visible end the body at once. Otherwise a
                // request joins the node's queue, and the body suspends until its continuation is
                // resumed or cancelled.
                var unit: Any? = UnitValue.INSTANCE
                val requester = receiver as ViewRequester
                val suspended = SuspendMarker.COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(outcome)
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val node = requester.node
                    val coordinates = firstArg as NodeCoordinates
                    val boundsProvider = secondArg as NoArgFunction
                    // The calculator is called more than once, and the request stores it, so later
                    // walks over the queue can recompute this request's current bounds.
                    val calculator = BoundsCalculator(requester, coordinates, boundsProvider)
                    label = 1
                    // Label 1 is set before any suspension point. A null result, or bounds that
                    // isVisible accepts within the viewport size, skips the queue and finishes
                    // with Unit.
                    val initial = calculator.invoke() as Bounds?
                    var waited: Any?
                    if (initial != null && !node.isVisible(initial, node.viewportSize)) {
                        val sharedState = CancellableResume.STATE
                        // The continuation wraps the intercepted form of this coroutine and has
                        // its cancellability initialised before it is placed in the request.
                        val intercepted = Interception.intercepted(this)
                        val cancellable = CancellableResume(1, intercepted)
                        cancellable.initCancellability()
                        val request = ViewRequest(calculator, cancellable)
                        val queue = node.requestQueue
                        val requests = queue.items as ObjectVector
                        // The bounds are recomputed once the continuation exists. If they are now
                        // null, the continuation resumes at once with Unit and nothing is queued.
                        val bounds = calculator.invoke() as Bounds?
                        if (bounds == null) {
                            cancellable.resumeWith(unit)
                        } else {
                            // IndexedAction 25, holding the queue and this request, is registered
                            // as the cancellation handler before the request is inserted.
                            cancellable.onCancel(IndexedAction(25, queue, request))
                            val emptyRange = SteppedRange.EMPTY
                            val lastIndex = requests.size - 1
                            // Index starts at the last position of the queue. When it is negative,
                            // the walk is skipped and the request goes to index 0.
                            var index = SteppedRange(0, lastIndex, 1).last
                            // walk existing requests from the newest one and insert after the first one fully containing the new bounds
                            run inserted@{
                                if (index >= 0) {
                                    while (true) {
                                        val other = (requests.items[index] as ViewRequest).boundsProvider.invoke() as Bounds?
                                        if (other != null) {
                                            // Older requests whose bounds are currently null are
                                            // passed over. Example: an older request covers 0,0 to
                                            // 100,100 and the new bounds are 10,10 to 50,50. The
                                            // intersection equals the new bounds, so the new
                                            // request is inserted right after the older one and
                                            // the walk stops.
                                            val overlap = bounds.intersect(other)
                                            if (overlap == bounds) {
                                                requests.insert(index + 1, request)
                                                return@inserted
                                            }
                                            // If the overlap equals the older bounds, that request
                                            // lies inside the new one and is kept. If it equals
                                            // neither, every request from the newest down to this
                                            // index is cancelled with the interruption, and the
                                            // walk continues toward index 0.
                                            if (overlap != other) {
                                                val interruption = CancellationException("bringIntoView call interrupted by a newer, non-overlapping call")
                                                // The counter runs from the newest entry down to
                                                // index, inclusive. Entries here are only cancelled,
                                                // not removed from the list.
                                                var cancelIndex = requests.size - 1
                                                if (cancelIndex >= index) {
                                                    while (true) {
                                                        (requests.items[cancelIndex] as ViewRequest).continuation.cancel(interruption)
                                                        if (cancelIndex == index) {
                                                            break
                                                        }
                                                        cancelIndex--
                                                    }
                                                }
                                            }
                                        }
                                        if (index == 0) {
                                            break
                                        }
                                        index--
                                    }
                                }
                                // Reached when no older request contains the new bounds, including
                                // after cancellations, so the new request becomes the first entry.
                                requests.insert(0, request)
                            }
                            // A new animation is launched only when node.animating is false.
                            if (!node.animating) {
                                node.launchAnimation()
                            }
                        }
                        // The awaitOutcome call returns the suspension marker while the request is
                        // pending. Any other value is replaced by Unit, which is what the body
                        // returns.
                        waited = cancellable.awaitOutcome()
                        if (waited !== SuspendMarker.COROUTINE_SUSPENDED) {
                            waited = unit
                        }
                    } else {
                        waited = unit
                    }
                    if (waited === suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
        }
    }
}
