package app.coroutines2

/**
 * A continuation that a [ContinuationInterceptor] wraps and releases.
 */
interface Continuation<in T>
