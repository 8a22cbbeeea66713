// Stand-in for AndroidX DataStore's SimpleActor consumer and DataStoreImpl.handleUpdate: takes the
// queued updates in order and applies each to the value the previous one left.
package app.update

import datastore.DataState
import datastore.FinalState
import datastore.ReadFailure
import datastore.StoreActor
import datastore.UpdateMessage
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation

class QueueDrainBlock(private val actor: StoreActor, completion: Continuation<*>?, kind: Int) : suspend (Any?) -> Unit {

    override suspend fun invoke(scope: Any?) {
        val remaining = actor.secondary.value as AtomicInteger
        do {
            actor.owner.ensureActive()
            val message = actor.primary.receive() as UpdateMessage
            message.ack.completeWith(runCatching { update(message) })
        } while (remaining.decrementAndGet() != 0)
    }

    // A changed value is cached as the next version.
    private suspend fun update(message: UpdateMessage): Any? = when (val state = actor.cache.currentState()) {
        is DataState -> withContext(message.context) { message.block(state.value) }.also {
            // Nothing is written out here, whereas DataStore writes the new value to storage
            // before caching it.
            if (it != state.value) actor.cache.value.value = DataState(it, state.version + 1)
        }
        is ReadFailure -> throw state.error
        is FinalState -> throw state.error
        else -> error("This is a bug in DataStore.")
    }
}
