package dev.branebex.reaktor.flow.graph.model

/**
 * One port row of a card; [connected] is false when no edge meets it.
 */
data class ReaktorPortData(
    val key: String,
    val connected: Boolean,
)
