// Stand-in for AndroidX DataStore's DataStoreImpl, kept in memory: its scope, its in-memory
// state cache (DataStoreInMemoryCache), its update queue (SimpleActor) and the queued message
// (Message.Update).
package datastore

import common.Holder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

class StoreImpl(val scope: CoroutineScope, val cache: StateCache, val actor: StoreActor)

/** The current state, and [value] the flow of states as they change. */
class StateCache(initial: State) {
    val value = MutableStateFlow(initial)

    fun currentState(): State = value.value
}

/**
 * The update queue: [primary] holds the messages, [secondary] the count of those not yet done,
 * and its consumer runs in [owner], applying each to [cache].
 */
class StoreActor(val owner: CoroutineScope, val cache: StateCache) {
    val primary = Channel<Any?>(Channel.UNLIMITED)
    val secondary = Holder(AtomicInteger())
}

/**
 * An update: [block] turns the current value into the new one in the caller's [context]; [ack]
 * gets its result. The state the caller saw matters only to a store that can re-read a file.
 */
class UpdateMessage(
    val block: suspend (Any?) -> Any?,
    val ack: CompletableDeferred<Any?>,
    state: State,
    val context: CoroutineContext,
)
