// kotlinx.coroutines' ProducerCoroutine is private to it: app.update.ProducerCoroutine stands in.
@file:Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.update

import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AccessibilityTimeouts
import androidx.lifecycle.SuspendBlock

import co.ixvanix.partner.MainActivity

import com.google.android.material.snackbar.SnackbarContentLayout

import common.Holder

import datastore.DataState
import datastore.FinalState
import datastore.ReadFailure
import datastore.StoreBlock
import datastore.StoreCompletionBlock
import datastore.StoreImpl
import datastore.StoreStepBlock
import datastore.UninitializedState
import datastore.UpdateMessage

import `in`.co.ixvanix.partner.R

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext

import operators.FlowStep

import settings.SettingsStore

import snackbar.BarRecord
import snackbar.TransientBar

import support.QueueManager

import app.webview.AppConfig
import app.webview.ClickHandler as UpdateClickHandler

import web.UrlMatcher

import java.util.concurrent.atomic.AtomicInteger

/**
 * Suspend blocks of several owners, picked by [kind]:
 * 0 feeds a collector from a buffered channel, 1 and 2 read and write a preference,
 * 3 emits a store's data, 4 queues a store update and 5 checks for an app update.
 */
class UpdateCheckContinuation private constructor(
    private val kind: Int,
    private val captured: Any?,
    private val owner: Any?,
    private val extra: Any?,
) : suspend (Any?) -> Any? {

    /**
     * Kind 0 keeps the collector in captured and the buffered flow in owner, the slot order
     * collectBuffered casts them back from.
     */
    constructor(collector: FlowCollector<Any?>, source: BufferedFlow) : this(0, collector, source, null)

    /**
     * Kinds 3 and 5 can only be built here, with captured and extra left null; owner must be a
     * StoreImpl for kind 3 and a MainActivity for any kind outside 0 to 4.
     */
    constructor(owner: Any?, kind: Int) : this(kind, null, owner, null)

    /**
     * Kind 2 puts the key in captured, the value in owner and the settings in extra, a different
     * order from kind 1; a call with a Key<Long> and a Long? resolves to this constructor because
     * it is more specific than the kind 1 one.
     */
    constructor(settings: SettingsStore, key: Preferences.Key<Long>, value: Long?) : this(2, key, value, settings)

    /**
     * Kind 1 keeps settings, key and default value in captured, owner and extra, in that order.
     */
    constructor(settings: SettingsStore, key: Preferences.Key<*>, defaultValue: Any?) : this(1, settings, key, defaultValue)

    /**
     * Kind 4 keeps the store in captured and the update block in owner.
     */
    constructor(store: StoreImpl, block: suspend (Any?) -> Any?) : this(4, store, block, null)

    /**
     * The receiver's expected type depends on kind: a CoroutineScope for 0 and 4, a FlowCollector
     * for 3, and unused otherwise; a receiver of the wrong type fails with ClassCastException at
     * the cast.
     */
    override suspend fun invoke(receiver: Any?): Any? = when (kind) {
        0 -> collectBuffered(receiver as CoroutineScope)
        1 -> readPreference()
        2 -> writePreference()
        3 -> emitStoreData(receiver as FlowCollector<Any?>)
        4 -> queueUpdate(receiver as CoroutineScope)
        else -> checkForUpdate(owner as MainActivity)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private suspend fun collectBuffered(scope: CoroutineScope): Any? {
        val collector = captured as FlowCollector<Any?>
        val source = owner as BufferedFlow
        // An optional channel (-3) is produced as a buffered one (-2).
        val capacity = if (source.capacity == Channel.OPTIONAL_CHANNEL) Channel.BUFFERED else source.capacity
        // The producer runs in the scope's context combined with the flow's own context, so
        // upstream work can run on a different dispatcher than the collector.
        val producer = ProducerCoroutine(
            scope.newCoroutineContext(source.context),
            Channel<Any?>(capacity, source.onBufferOverflow),
        )
        // With ATOMIC start the block runs even if cancellation arrives before dispatch; the
        // producer is its own receiver, so ChannelDrainContinuation kind 0 sends each upstream
        // value into this channel.
        producer.start(CoroutineStart.ATOMIC, producer, ChannelDrainContinuation(source, 0))
        // Suspends until the channel closes, so this method returns only after the upstream
        // completes; an upstream failure surfaces here.
        collector.emitAll(producer)
        return Unit
    }

    private suspend fun readPreference(): Any? {
        // Only the first value of the data flow is read; an empty flow or a missing key returns
        // the default held in extra.
        val data = (captured as SettingsStore).store.value.data
        return data.firstOrNull()?.get(owner as Preferences.Key<Any>) ?: extra
    }

    private suspend fun writePreference(): Any? {
        val key = captured as Preferences.Key<Long>
        // A null value removes the key instead of storing it, and the edit's resulting Preferences
        // become the return value.
        val value = owner as Long?
        return (extra as SettingsStore).store.value.edit { prefs ->
            if (value != null) prefs[key] = value else prefs.remove(key)
        }
    }

    private suspend fun emitStoreData(collector: FlowCollector<Any?>): Any? {
        val store = owner as StoreImpl
        // The starting state is read on the store's own scope context before anything is emitted:
        // a DataState emits its value once, a ReadFailure rethrows its error, and a FinalState
        // ends collection with nothing emitted.
        val startState = withContext(store.scope.coroutineContext, StoreBlock(store, null, 2))
        when (startState) {
            is DataState -> collector.emit(startState.value)
            is UninitializedState -> throw IllegalStateException(
                "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            is ReadFailure -> throw startState.error
            is FinalState -> return Unit
        }
        // Later values come from the store's cache flow through a chain of FlowStep stages; the
        // starting state is handed to the third stage and StoreCompletionBlock wraps the last one.
        val states = store.cache.value
        val started = FlowStep(9, StoreBlock(store, null, 0), states)
        val filtered = FlowStep(11, started, StoreStepBlock(2, null))
        val newer = FlowStep(10, filtered, SuspendBlock(startState, null, 2))
        val values = Holder(10, newer)
        val chain = FlowStep(8, values, StoreCompletionBlock(store, null))
        // Suspends for as long as the chain keeps emitting.
        collector.emitAll(chain)
        return Unit
    }

    private suspend fun queueUpdate(scope: CoroutineScope): Any? {
        val store = captured as StoreImpl
        val ack = CompletableDeferred<Any?>()
        // The message carries the update block, the ack, the cache's current state and the
        // caller's coroutine context to the consumer.
        val message = UpdateMessage(owner as suspend (Any?) -> Any?, ack, store.cache.currentState(), scope.coroutineContext)
        val actor = store.actor
        // trySend never suspends; a closed channel rethrows its close cause, or
        // ClosedSendChannelException when it closed without one, and the check throws
        // IllegalStateException for any other failed send.
        val sent = actor.primary.trySend(message)
        if (sent.isClosed) throw sent.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
        check(sent.isSuccess)
        // The first queued message starts the consumer.
        if ((actor.secondary.value as AtomicInteger).getAndIncrement() == 0) {
            // Only the caller that moves the counter from 0 to 1 launches QueueDrainBlock in the
            // actor's owner scope, so later senders rely on a consumer that is already started.
            actor.owner.launch(block = QueueDrainBlock(actor, null, 5))
        }
        // Returns whatever the consumer completes the ack with, and throws if the ack is completed
        // exceptionally.
        return ack.await()
    }

    private suspend fun checkForUpdate(activity: MainActivity) {

        // Candidate origins: the current portal, the login origin, then the known hosts.
        val hosts = (listOf(
            Uri.parse(activity.config.portalUrl)
                .let { uri ->
                    val port = if (uri.port <= 0) "" else ":" + uri.port
                    uri.scheme + "://" + uri.host + port
                },
            Uri.parse("https://portal.example/login")
                .let { uri ->
                    val port = if (uri.port <= 0) "" else ":" + uri.port
                    uri.scheme + "://" + uri.host + port
                },
        ) + UrlMatcher.anchorHosts().map { "https://$it" })
            .filter(String::isNotBlank)
            .let { LinkedHashSet(it) }
            .toList()

        // The LinkedHashSet drops repeated origins while keeping their first position, so an
        // origin that appears twice is fetched only once.
        var config: AppConfig? = null
        for (url in hosts) {
            // Each fetch runs on the IO dispatcher through SuspendBlock with the activity's
            // remoteConfig; the loop stops at the first non-null config, so list order decides
            // which origin wins.
            config = withContext(Dispatchers.IO, SuspendBlock(url, activity.remoteConfig, null) as suspend CoroutineScope.() -> Any?) as AppConfig?
            if (config != null) break
        }
        // If no origin returns a config, the method returns and the activity is left unchanged.
        val fetched = config ?: return

        // The comparison must come before the assignment below, which would otherwise make both
        // sides equal.
        val portalChanged = fetched.portalUrl != activity.config.portalUrl
        activity.config = fetched
        // Reloading only after a failed load or on a page neither restored nor touched leaves a
        // page in use alone when the portal moves.
        if (portalChanged && (activity.loadFailed || !activity.restoredFromState)) activity.loadHomePage()

        // A minimum above the fixed value 6 shows the blocking view, and the latest version is
        // checked only when it is not, so a required update never also shows the snackbar.
        if (6 < fetched.minSupportedVersionCode) {
            activity.binding.updateBlocker.visibility = View.VISIBLE
            activity.binding.updateMessage.text = fetched.notice ?: activity.getString(R.string.update_required_body)
            activity.binding.updateAction.setOnClickListener(UpdateClickHandler(0, fetched, activity))
            // Without an apkUrl the blocker still shows, but its action button is disabled.
            activity.binding.updateAction.isEnabled = fetched.apkUrl != null
        } else if (6 < fetched.latestVersionCode && fetched.apkUrl != null) {
            val root: View = activity.binding.root
            val msg = root.resources.getText(R.string.update_available)
            // The walk goes up from the binding root and stops at the first CoordinatorLayout or
            // at the FrameLayout with id android.R.id.content; otherwise the last FrameLayout
            // passed, the highest one, is kept.
            var v: View? = root
            var candidate: ViewGroup? = null
            do {
                if (v is CoordinatorLayout) { candidate = v; break }
                if (v is FrameLayout) {
                    if (v.id == android.R.id.content) { candidate = v; break }
                    candidate = v
                }
                v = v?.parent as? View
            } while (v != null)
            // If no such layout lies on the path, this throws and ends the update check with that
            // exception.
            val parent = candidate ?: throw IllegalArgumentException(
                "No suitable parent found from the given view. Please provide a valid view.")
            val ctx = parent.context
            val inflater = LayoutInflater.from(ctx)
            val attrs = ctx.obtainStyledAttributes(TransientBar.THEME_ATTRS)
            val btnRes = attrs.getResourceId(0, -1)
            val txRes = attrs.getResourceId(1, -1)
            attrs.recycle()
            // The Material layout is used only when the theme resolves both attributes; a -1 from
            // either one selects the design layout.
            val layoutId = if (btnRes != -1 && txRes != -1)
                R.layout.mtrl_layout_snackbar_include
            else
                R.layout.design_layout_snackbar_include
            val content = inflater.inflate(layoutId, parent, false) as SnackbarContentLayout
            val bar = TransientBar(ctx, parent, content, content)
            (bar.view.getChildAt(0) as SnackbarContentLayout).messageView.text = msg
            val listener = UpdateClickHandler(activity, fetched)
            val label = ctx.getText(R.string.update_action)
            val btn = (bar.view.getChildAt(0) as SnackbarContentLayout).actionView
            // An empty label hides the button, clears its listener and sets hasAction to false,
            // which later drops FLAG_CONTENT_CONTROLS from the timeout request.
            if (!TextUtils.isEmpty(label)) {
                bar.hasAction = true
                btn.visibility = View.VISIBLE
                btn.text = label
                btn.setOnClickListener(UpdateClickHandler(2, bar, listener))
            } else {
                btn.visibility = View.GONE
                btn.setOnClickListener(null)
                bar.hasAction = false
            }
            val manager = QueueManager.getInstance()
            val am = bar.accessibilityManager
            // -2 keeps the bar until dismissed, 0 is the long duration.
            val duration = if (Build.VERSION.SDK_INT >= 29) {
                // The recommended timeout is asked for text and icon content, plus controls when
                // the bar has an action.
                AccessibilityTimeouts.recommended(
                    am,
                    (if (bar.hasAction) AccessibilityManager.FLAG_CONTENT_CONTROLS else 0) or
                        AccessibilityManager.FLAG_CONTENT_ICONS or AccessibilityManager.FLAG_CONTENT_TEXT,
                )
            } else if (bar.hasAction && am.isTouchExplorationEnabled) {
                -2
            } else {
                0
            }
            val callback = bar.managerCallback
            // Both record slots of the queue manager are read and changed only while holding
            // manager.owner, so the branches below see a consistent primary and secondary.
            synchronized(manager.owner) {
                // When this bar is already current, only its duration changes; its pending handler
                // messages are removed and the timeout is scheduled again with the new value.
                if (manager.isCurrent(callback)) {
                    val current = manager.primary as BarRecord
                    current.duration = duration
                    (manager.handle as Handler).removeCallbacksAndMessages(current)
                    manager.scheduleTimeout(manager.primary as BarRecord)
                } else {
                    val next = manager.secondary
                    // Reusing the record that already holds this callback keeps the bar from being
                    // queued twice.
                    if (next != null && next.callback.get() === callback) {
                        (manager.secondary as BarRecord).duration = duration
                    } else {
                        manager.secondary = BarRecord(duration, callback)
                    }
                    val current = manager.primary
                    // The queued record is shown at once when nothing is current or when
                    // cancelling the current record with 4 returns false; otherwise it stays in
                    // secondary.
                    if (current == null || !manager.cancel(current, 4)) {
                        manager.primary = null
                        manager.showNext()
                    }
                }
            }
        }
    }
}
