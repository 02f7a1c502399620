/*
 * Declares the contract for placing one graph into a ReaktorFlowBuilder, and the LayoutBounds
 * rectangle a placement returns, which lets callers stack or frame graphs.
 */
package dev.branebex.reaktor.flow.graph.layout

import dev.branebex.reaktor.flow.graph.adapter.ReaktorFlowBuilder
import dev.branebex.reaktor.graph.core.Graph

/**
 * Places one graph's nodes into the builder from an origin and returns the region it covers.
 */
interface ReaktorGraphLayoutStrategy {
    fun layout(
        builder: ReaktorFlowBuilder,
        graph: Graph,
        originX: Double,
        originY: Double,
        depth: Int,
        graphId: String,
    ): LayoutBounds
}

data class LayoutBounds(
    val left: Double,
    val top: Double,
    val right: Double,
    val bottom: Double,
) {
    /**
     * Derived from the edges; for example, left 10 and right 250 give a width of 240.
     */
    val width: Double get() = right - left
    val height: Double get() = bottom - top
}
