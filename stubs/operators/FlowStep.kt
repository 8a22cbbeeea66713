// Stand-in for kotlinx.coroutines' flow operator classes, merged and picked by kind:
// 8 onCompletion(upstream, action), 9 onStart(action, upstream), 10 dropWhile, 11 takeWhile
// (upstream, predicate). Each hands on to the kotlinx operator.
package operators

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

@Suppress("UNCHECKED_CAST")
class FlowStep(kind: Int, a: Any?, b: Any?) : Flow<Any?> {
    private val flow: Flow<Any?> = when (kind) {
        8 -> (a as Flow<Any?>).onCompletion(b as suspend FlowCollector<Any?>.(Throwable?) -> Unit)
        9 -> (b as Flow<Any?>).onStart(a as suspend FlowCollector<Any?>.() -> Unit)
        10 -> (a as Flow<Any?>).dropWhile(b as suspend (Any?) -> Boolean)
        else -> (a as Flow<Any?>).takeWhile(b as suspend (Any?) -> Boolean)
    }

    override suspend fun collect(collector: FlowCollector<Any?>) = flow.collect(collector)
}
