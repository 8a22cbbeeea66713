// Stand-in for the suspend lambdas of AndroidX DataStore's DataStoreImpl.data: reading the start
// state (StoreBlock 2), the onStart and onCompletion of the states' flow (StoreBlock 0,
// StoreCompletionBlock) and the takeWhile that ends it on a final state (StoreStepBlock 2).
package datastore

import kotlin.coroutines.Continuation

class StoreBlock(private val store: StoreImpl, completion: Continuation<*>?, private val kind: Int) :
    suspend (Any?) -> Any? {

    // An in-memory store reads its cache; it has no file watcher for onStart (0) to start.
    override suspend fun invoke(receiver: Any?): Any? = if (kind == 2) store.cache.currentState() else Unit
}

class StoreStepBlock(kind: Int, completion: Continuation<*>?) : suspend (Any?) -> Boolean {
    override suspend fun invoke(state: Any?): Boolean = state !is FinalState
}

class StoreCompletionBlock(store: StoreImpl, completion: Continuation<*>?) : suspend (Any?, Throwable?) -> Unit {
    // No file watcher to stop in memory.
    override suspend fun invoke(collector: Any?, cause: Throwable?) {}
}
