// Stand-in for kotlinx.coroutines' ChannelFlowOperatorImpl (what buffer() and flowOn() make):
// collecting runs the upstream in a producer whose channel has the given capacity and overflow.
package app.update

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

class BufferedFlow(
    val upstream: Flow<Any?>,
    val context: CoroutineContext,
    val capacity: Int,
    val onBufferOverflow: BufferOverflow,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        coroutineScope { UpdateCheckContinuation(collector, this@BufferedFlow).invoke(this) }
    }
}
