// Stand-in for the composeflow canvas library, which no registry serves: only what this project calls.
package dev.branebex.composeflow.runtime

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.IntSize
import dev.branebex.composeflow.model.Edge
import dev.branebex.composeflow.model.Node
import dev.branebex.composeflow.model.NodeChange

/** A graph point p shows at p * zoom + (x, y) on the canvas. */
data class Viewport(val x: Double = 0.0, val y: Double = 0.0, val zoom: Double = 1.0)

class ReactFlowState {
    var canvasSize by mutableStateOf(IntSize.Zero)
    var viewport by mutableStateOf(Viewport())
        private set

    /** Whether the canvas eases to the last viewport instead of jumping. */
    var animated by mutableStateOf(false)
        private set

    fun setViewport(viewport: Viewport, animated: Boolean = false) {
        this.viewport = viewport
        this.animated = animated
    }

    fun panBy(dx: Double, dy: Double) = setViewport(Viewport(viewport.x + dx, viewport.y + dy, viewport.zoom))

    /** Keeps the graph point under the pivot in place. */
    fun zoomTo(zoom: Double, pivotX: Double, pivotY: Double, minZoom: Double, maxZoom: Double) {
        val next = zoom.coerceIn(minZoom, maxZoom)
        val ratio = next / viewport.zoom
        setViewport(Viewport(pivotX - (pivotX - viewport.x) * ratio, pivotY - (pivotY - viewport.y) * ratio, next))
    }
}

/** The canvas takes its state directly, so the provider only hosts the content. */
@Composable
fun ReactFlowProvider(state: ReactFlowState, content: @Composable () -> Unit) = content()

class NodesState(initial: List<Node>) {
    var nodes by mutableStateOf(initial)

    fun onNodesChange(changes: List<NodeChange>) {
        val moved = changes.associateBy { it.id }
        nodes = nodes.map { node -> moved[node.id]?.let { node.copy(x = it.x, y = it.y) } ?: node }
    }
}

class EdgesState(initial: List<Edge>) {
    var edges by mutableStateOf(initial)
}

@Composable
fun rememberNodesState(nodes: List<Node>): NodesState = remember { NodesState(nodes) }

@Composable
fun rememberEdgesState(edges: List<Edge>): EdgesState = remember { EdgesState(edges) }
