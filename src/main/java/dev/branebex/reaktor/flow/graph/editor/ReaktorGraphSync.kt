/*
 * Keeps a canvas in step with a ReaktorFlowGraph and frames its root region in the viewport.
 * SyncGraphScene runs two independent effects: one rewrites the node and edge lists whenever the
 * flow or selection changes, the other frames the graph when the canvas gains a size. frameGraph
 * is also callable on its own with animation.
 */
package dev.branebex.reaktor.flow.graph.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import dev.branebex.composeflow.runtime.EdgesState
import dev.branebex.composeflow.runtime.NodesState
import dev.branebex.composeflow.runtime.ReactFlowState
import dev.branebex.composeflow.runtime.Viewport
import dev.branebex.reaktor.flow.graph.model.ReaktorFlowGraph
import dev.branebex.reaktor.flow.graph.style.ReaktorGraphStyle
import kotlin.math.min

/**
 * Keeps the canvas lists in step with [flow] and marks the selected node. A selection change
 * keeps the positions the user dragged to; a new flow replaces them. The graph is framed once,
 * when the canvas first has a size.
 */
@Composable
internal fun SyncGraphScene(
    flow: ReaktorFlowGraph,
    selectedFlowId: String?,
    state: ReactFlowState,
    nodesState: NodesState,
    edgesState: EdgesState,
    rightInsetPx: Float,
    style: ReaktorGraphStyle,
) {
    LaunchedEffect(flow, selectedFlowId) {
        // The edge list is the flow's own until a new flow arrives, so it tells the two apart.
        val nodes = if (edgesState.edges === flow.edges) nodesState.nodes else flow.nodes
        edgesState.edges = flow.edges
        // Selection is carried on the canvas nodes themselves, so every node is copied with its
        // flag recomputed.
        nodesState.nodes = nodes.map { it.copy(selected = it.id == selectedFlowId) }
    }
    val hasCanvas = state.canvasSize.width > 0 && state.canvasSize.height > 0
    // Keyed only on whether the canvas has a size, so a new flow does not reframe. A canvas that
    // shrinks to zero and grows again is framed once more.
    LaunchedEffect(hasCanvas) {
        if (hasCanvas) frameGraph(state, flow, style, rightInsetPx, animated = false)
    }
}

/** Fits the root region into the canvas less [rightInsetPx], centred, zoom within the style's range. */
fun frameGraph(state: ReactFlowState, flow: ReaktorFlowGraph, style: ReaktorGraphStyle, rightInsetPx: Float, animated: Boolean) {
    // The last region is taken as the root. With no regions nothing changes.
    val root = flow.regions.lastOrNull() ?: return
    val width = state.canvasSize.width - rightInsetPx.toDouble()
    val height = state.canvasSize.height.toDouble()
    if (width <= 0 || height <= 0) return
    // For example, a 1280 by 820 canvas with no inset and a 2560 by 820 root gives min(0.5, 1.0) =
    // 0.5 before clamping.
    val zoom = min(width / root.width, height / root.height).coerceIn(style.viewport.minZoom, style.viewport.maxZoom)
    // The offsets centre the scaled region and then shift it by its origin. In the example, x =
    // (1280 - 1280) / 2 - root.x * 0.5.
    state.setViewport(Viewport((width - root.width * zoom) / 2 - root.x * zoom, (height - root.height * zoom) / 2 - root.y * zoom, zoom), animated)
}
