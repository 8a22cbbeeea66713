// Stand-in for AndroidX DataStore's internal store states (State, Data, UnInitialized,
// ReadException, Final), each with the version of the data it carries.
package datastore

sealed class State(val version: Int)

class DataState(val value: Any?, version: Int) : State(version)

object UninitializedState : State(-1)

class ReadFailure(val error: Throwable) : State(-1)

/** The store is closed for good: [error] is why. */
class FinalState(val error: Throwable) : State(Int.MAX_VALUE)
