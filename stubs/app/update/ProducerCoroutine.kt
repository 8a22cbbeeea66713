// Stand-in for kotlinx.coroutines' ProducerCoroutine (private to its Produce.kt): the coroutine
// behind produce(), a ProducerScope over its channel that closes the channel, with the failure if
// any, when it ends.
package app.update

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class ProducerCoroutine<E>(private val parentContext: CoroutineContext, private val queue: Channel<E>) :
    ProducerScope<E>, Channel<E> by queue {

    private lateinit var job: Job

    override val channel: SendChannel<E> get() = this

    override val coroutineContext: CoroutineContext get() = parentContext + job

    fun <R> start(start: CoroutineStart, receiver: R, block: suspend R.() -> Unit) {
        job = CoroutineScope(parentContext).launch(start = start) { receiver.block() }
        job.invokeOnCompletion { queue.close(it) }
    }

    // The consumer cancelling the channel cancels the producer too.
    override fun cancel(cause: CancellationException?) {
        queue.cancel(cause)
        job.cancel(cause)
    }
}
