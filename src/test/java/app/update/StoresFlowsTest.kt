/*
 * Exercises each kind of UpdateCheckContinuation and the flow helpers against small stores built
 * here. settings gives each test a fresh preferences file in a temporary folder. store wires a
 * StateCache, a StoreImpl and its StoreActor onto the test's own scope. Every test runs inside
 * runBlocking, so yield hands control to launched work at known points.
 */
package app.update

import androidx.datastore.migrations.MIGRATE_ALL_KEYS
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.SuspendBlock
import datastore.DataState
import datastore.FinalState
import datastore.ReadFailure
import datastore.StateCache
import datastore.StoreActor
import datastore.StoreImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import settings.SettingsStore
import java.io.File
import java.io.IOException
import kotlin.coroutines.EmptyCoroutineContext

class StoresFlowsTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun settings() = SettingsStore(File(tmp.root, "settings.preferences_pb"))

    private fun store(scope: CoroutineScope, state: datastore.State) =
        StateCache(state).let { StoreImpl(scope, it, StoreActor(scope, it)) }

    /**
     * coroutineScope gives the continuation a scope of its own, and runCatching turns a thrown
     * error into a failed Result for the asserts.
     */
    private suspend fun update(store: StoreImpl, block: suspend (Any?) -> Any?) =
        runCatching { coroutineScope { UpdateCheckContinuation(store, block)(this) } }

    /**
     * The cast lets a test call a SuspendBlock as a plain suspend function of one argument.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun run(block: Any, argument: Any?) = (block as suspend (Any?) -> Any?)(argument)

    @Test fun kind0BuffersEveryValueInOrder() = runBlocking {
        // A buffer of one with SUSPEND makes the producer wait for the collector, so nothing is
        // dropped. 1, 2, 3 come out in order whether collected directly or drained through the
        // channel continuation.
        val buffered = BufferedFlow(flowOf(1, 2, 3), EmptyCoroutineContext, 1, BufferOverflow.SUSPEND)
        assertEquals(listOf(1, 2, 3), buffered.toList())
        assertEquals(listOf(1, 2, 3), flow<Any?> { ChannelDrainContinuation(buffered, 1)(this) }.toList())
    }

    @Test fun kind1ReadsStoredValueElseDefault() = runBlocking {
        val settings = settings()
        settings.store.value.edit { it[stringPreferencesKey("name")] = "stored" }
        // A stored key returns its value, and a missing key falls back to the default passed here.
        assertEquals("stored", UpdateCheckContinuation(settings, stringPreferencesKey("name"), "default")(null))
        assertEquals("default", UpdateCheckContinuation(settings, stringPreferencesKey("other"), "default")(null))
    }

    @Test fun kind2StoresLongAndNullRemoves() = runBlocking {
        val settings = settings()
        val key = longPreferencesKey("seen")
        UpdateCheckContinuation(settings, key, 42L)(null)
        assertEquals(42L, settings.store.value.data.first()[key])
        // Writing null removes the key, so the next read gives null rather than the old 42.
        UpdateCheckContinuation(settings, key, null)(null)
        assertEquals(null, settings.store.value.data.first()[key])
    }

    @Test fun kind3EmitsCurrentThenOnlyNewerUntilFinal() = runBlocking {
        val store = store(this, DataState("a", 1))
        val values = async { flow<Any?> { UpdateCheckContinuation(store, 3)(this) }.toList() }
        // Each yield lets the collector see one change. The repeated version 1 is skipped as not
        // newer, version 2 emits b, and the final state ends the flow without a value, which
        // leaves a and b.
        yield()
        store.cache.value.value = DataState("same version", 1)
        yield()
        store.cache.value.value = DataState("b", 2)
        yield()
        store.cache.value.value = FinalState(IOException("closed"))
        assertEquals(listOf("a", "b"), values.await())
    }

    @Test fun kind3RethrowsReadFailure() = runBlocking {
        val store = store(this, ReadFailure(IOException("unreadable")))
        // A read failure held in the cache reaches the collector as the same IOException.
        val failure = runCatching { flow<Any?> { UpdateCheckContinuation(store, 3)(this) }.toList() }.exceptionOrNull()
        assertEquals("unreadable", (failure as IOException).message)
    }

    @Test fun kind4RunsUpdatesInOrderOnThePreviousValue() = runBlocking {
        val store = store(this, DataState(0, 1))
        // Three updates start at once. The actor applies them one after another, each on the value
        // the last one left, so they return 1, 2, 3 and the version climbs from 1 to 4.
        val results = (1..3).map { async { update(store) { (it as Int) + 1 }.getOrThrow() } }.awaitAll()
        assertEquals(listOf(1, 2, 3), results)
        assertEquals(4, store.cache.currentState().version)
    }

    @Test fun kind4RethrowsBlockFailureAndClosedQueueCause() = runBlocking {
        val store = store(this, DataState(0, 1))
        assertEquals("bad", update(store) { throw IOException("bad") }.exceptionOrNull()?.message)
        assertEquals(0, (store.cache.currentState() as DataState).value)
        // Closing the actor's primary queue with a cause makes a later update fail with that same
        // cause.
        store.actor.primary.close(IOException("queue closed"))
        assertEquals("queue closed", update(store) { 1 }.exceptionOrNull()?.message)
    }

    @Test fun suspendBlockEditsAndTellsWhenKeysNeedMigrating() = runBlocking {
        val key = stringPreferencesKey("a")
        val prefs = mutablePreferencesOf(key to "x")
        run(SuspendBlock({ p: Preferences -> (p as MutablePreferences)[key] = "y" }, null, 1), prefs)
        assertEquals("y", prefs[key])
        // Against preferences holding only a, kind 4 gives false for {a}, true for {a, b} and true
        // for the migrate-all marker.
        val migrates = { keys: Set<String> -> runBlocking { run(SuspendBlock(keys, null, 4), prefs) } }
        assertEquals(listOf(false, true, true), listOf(setOf("a"), setOf("a", "b"), MIGRATE_ALL_KEYS).map(migrates))
    }
}
