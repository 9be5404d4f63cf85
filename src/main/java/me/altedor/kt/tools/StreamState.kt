package me.altedor.kt.tools

/**
 * Set isCanceled to stop Streams.textOf from another thread.
 */
class StreamState {
    @JvmField
    @Volatile
    var isCanceled = false
}
