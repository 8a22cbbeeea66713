@file:Suppress("UNCHECKED_CAST")

package app.update

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the upstream of [source] into a producer's channel (kind 0) or into a given collector.
 */
class ChannelDrainContinuation(
    private val source: BufferedFlow,
    private val kind: Int,
) : suspend (Any?) -> Unit {

    /**
     * Kind 0 sends each upstream value into the producer's channel; other kinds emit directly to
     * the collector.
     */
    override suspend fun invoke(receiver: Any?) {
        when (kind) {
            0 -> source.upstream.collect(ChannelSender(receiver as ProducerScope<Any?>))
            else -> source.upstream.collect(receiver as FlowCollector<Any?>)
        }
    }
}
