// Stand-in for two merged library helpers: Holder(value) holds a value (DataStore's AtomicInt
// counter), and Holder(10, states) is DataStore's map of cached states to the data they carry.
package common

import datastore.DataState
import datastore.ReadFailure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

@Suppress("UNCHECKED_CAST")
class Holder(val value: Any?) : Flow<Any?> {

    // Only kind 10 is used.
    constructor(kind: Int, states: Flow<Any?>) : this(states)

    override suspend fun collect(collector: FlowCollector<Any?>) = (value as Flow<Any?>).map {
        when (it) {
            is ReadFailure -> throw it.error
            is DataState -> it.value
            else -> error("This is a bug in DataStore.")
        }
    }.collect(collector)
}
