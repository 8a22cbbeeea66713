/*
 * Runs one of five small coroutine bodies, chosen by caseIndex. They attach a lifecycle observer
 * or cancel the scope's job, pass preferences to a captured callback, compare datastore state
 * versions, fetch remote config over HTTP and cache it, or decide whether a key migration should
 * run. Each call through invoke has create build a fresh instance that holds the argument and the
 * completion, then runs invokeSuspend on it at once. No body suspends, so each result comes back
 * directly.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package androidx.lifecycle

import androidx.datastore.migrations.MIGRATE_ALL_KEYS
import androidx.datastore.preferences.core.Preferences
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import parsing.ConfigParser
import push.PreferenceStore

// Several suspend lambdas merged into one class: caseIndex selects the body,
// captured holds the captured value and argument the lambda's first parameter.
internal class SuspendBlock(
    private val captured: Any?,
    completion: Continuation<*>?,
    private val caseIndex: Int,
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Continuation<Any?>, Any?> {
    /**
     * Set by create or by the secondary constructor before invokeSuspend reads it; it stays null
     * on an instance used only as a factory.
     */
    private var argument: Any? = null

    /**
     * Builds the config-fetch variant: the store becomes captured, the base URL becomes argument,
     * and caseIndex is fixed at 3.
     */
    constructor(s: String, f: PreferenceStore, completion: Continuation<*>?) : this(f, completion, 3) {
        argument = s
    }

    /**
     * The casts of p1 throw ClassCastException if the caller passes the wrong type for the case.
     */
    override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? = when (caseIndex) {
        0 -> (this.create(p1 as CoroutineScope, p2) as SuspendBlock).invokeSuspend(Result.success(Unit))
        1 -> (this.create(p1 as Preferences, p2) as SuspendBlock).invokeSuspend(Result.success(Unit))
        2 -> (this.create(p1 as datastore.State, p2) as SuspendBlock).invokeSuspend(Result.success(Unit))
        3 -> (this.create(p1 as CoroutineScope, p2) as SuspendBlock).invokeSuspend(Result.success(Unit))
        else -> (this.create(p1 as Preferences, p2) as SuspendBlock).invokeSuspend(Result.success(Unit))
    }

    override fun create(l: Any?, c: Continuation<*>): Continuation<Unit> = when (caseIndex) {
        0 -> SuspendBlock(this.captured, c, 0).also { it.argument = l }
        1 -> SuspendBlock(this.captured, c, 1).also { it.argument = l }
        2 -> SuspendBlock(this.captured, c, 2).also { it.argument = l }
        // The base URL is carried over from this instance, not taken from the new argument.
        3 -> SuspendBlock(this.argument as String, this.captured as PreferenceStore, c)
        else -> SuspendBlock(this.captured, c, 4).also { it.argument = l }
    }

    /**
     * Each branch first calls getOrThrow, so a failed resumption result is rethrown before any
     * work starts.
     */
    override fun invokeSuspend(o: Result<Any?>): Any? {
        return when (caseIndex) {
            0 -> {
                o.getOrThrow()
                val scope = this.argument as CoroutineScope
                val impl = this.captured as LifecycleCoroutineScopeImpl
                val lifecycle = impl.lifecycle
                // DESTROYED is the only state below INITIALIZED, so the job is cancelled only when
                // the lifecycle is already destroyed.
                if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                    lifecycle.addObserver(impl)
                } else {
                    scope.coroutineContext[Job]?.cancel(null)
                }
                Unit
            }
            1 -> {
                o.getOrThrow()
                // The callback's return value is discarded; the block always yields Unit.
                val preferences = this.argument as Preferences
                (this.captured as (Preferences) -> Any?).invoke(preferences)
                Unit
            }
            2 -> { o.getOrThrow()
                val state = this.argument as datastore.State
                // True only for a DataState whose version does not exceed the captured state's; any
                // other type yields false.
                state is datastore.DataState && state.version <= (this.captured as datastore.State).version }
            3 -> {
                o.getOrThrow()
                var connection: HttpURLConnection? = null
                try {
                    val baseUrl = this.argument as String
                    val url = URL("$baseUrl/api/v1/app/config")
                    connection = (url.openConnection() as HttpURLConnection).apply {
                        // Each timeout is 8000 ms; exceeding one throws, which the catch below
                        // turns into null.
                        connectTimeout = 8000
                        readTimeout = 8000
                        requestMethod = "GET"
                        setRequestProperty("Accept", "application/json")
                        setRequestProperty("X-Partner-App-Version", "1.0.5")
                    }
                    // A status outside 2xx returns null without reading the body or caching
                    // anything.
                    when (connection.responseCode) {
                        in 200..299 -> {
                            val rawBody = connection.inputStream.bufferedReader().use { it.readText() }
                            val result = ConfigParser.parse(rawBody)
                            if (result != null) {
                                // Only a body that parses is cached.
                                val prefs = (this.captured as PreferenceStore).preferences
                                prefs.edit().putString("config_raw", rawBody).apply()
                            }
                            result
                        }
                        else -> null
                    }
                } catch (e: Exception) {
                    // Any failure in building the URL, connecting, reading or parsing yields null,
                    // and finally still disconnects an opened connection.
                    null
                } finally {
                    connection?.disconnect()
                }
            }
            else -> { o.getOrThrow()
                val preferences = this.argument as Preferences
                val local = preferences.asMap().keys.map { it.name }.toSet()
                // For existing {a, b} and local key names {a}, the result is true because b is
                // missing; an empty non-sentinel set gives false.
                val existing = this.captured as Set<String>
                // The sentinel set is compared by identity and always means "run".
                existing === MIGRATE_ALL_KEYS || existing.any { k -> k !in local } }
        }
    }
}
