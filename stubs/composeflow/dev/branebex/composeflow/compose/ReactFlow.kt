// Stand-in for the composeflow canvas library, which no registry serves: only what this project calls.
package dev.branebex.composeflow.compose

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import dev.branebex.composeflow.compose.primitives.EdgePathStyle
import dev.branebex.composeflow.compose.primitives.EdgeStyle
import dev.branebex.composeflow.compose.primitives.HandleStyle
import dev.branebex.composeflow.compose.primitives.NodeProps
import dev.branebex.composeflow.compose.primitives.NodeStyle
import dev.branebex.composeflow.model.BackgroundVariant
import dev.branebex.composeflow.model.Edge
import dev.branebex.composeflow.model.Handle
import dev.branebex.composeflow.model.Node
import dev.branebex.composeflow.model.NodeChange
import dev.branebex.composeflow.runtime.ReactFlowState
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * A pannable, zoomable canvas. The pane layer moves and scales with the viewport and holds, from
 * the bottom up, [onGraphPaneOverlay], the edges, the nodes and their handles; [topOverlay] stays
 * in screen space. This stand-in has no built-in controls, minimap or fit-on-start.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ReactFlow(
    nodes: List<Node>,
    edges: List<Edge>,
    modifier: Modifier,
    state: ReactFlowState,
    nodeTypes: Map<String, @Composable BoxScope.(NodeProps) -> Unit>,
    onNodesChange: (List<NodeChange>) -> Unit,
    onNodeClick: (Node) -> Unit,
    fitView: Boolean,
    showBackground: Boolean,
    showControls: Boolean,
    showMiniMap: Boolean,
    nodeWidth: Dp,
    nodeHeight: Dp,
    minZoom: Double,
    maxZoom: Double,
    backgroundVariant: BackgroundVariant,
    onPaneClick: (() -> Unit)?,
    onNodeStyle: (Node) -> NodeStyle,
    onEdgeStyle: (Edge) -> EdgeStyle,
    edgePathStyle: EdgePathStyle,
    onHandleStyle: (Node, Handle) -> HandleStyle,
    topOverlay: @Composable BoxScope.(ReactFlowState) -> Unit,
    onGraphPaneOverlay: @Composable BoxScope.() -> Unit,
) {
    val density = LocalDensity.current
    val spec: AnimationSpec<Float> = if (state.animated) tween(300) else snap()
    val zoom by animateFloatAsState(state.viewport.zoom.toFloat(), spec)
    val panX by animateFloatAsState(state.viewport.x.toFloat(), spec)
    val panY by animateFloatAsState(state.viewport.y.toFloat(), spec)
    // Pointer handlers outlive recompositions, so they read the latest callbacks through these.
    val paneClick by rememberUpdatedState(onPaneClick)
    val nodeClick by rememberUpdatedState(onNodeClick)
    val nodesChange by rememberUpdatedState(onNodesChange)
    val byId = nodes.associateBy { it.id }
    fun size(node: Node) = with(density) { Size(node.width?.toFloat() ?: nodeWidth.toPx(), node.height?.toFloat() ?: nodeHeight.toPx()) }
    fun anchor(node: Node, handleId: String?, source: Boolean): Offset {
        val size = size(node)
        val y = node.handles.firstOrNull { it.id == handleId }?.offsetY?.toFloat() ?: (size.height / 2)
        return Offset(node.x.toFloat() + if (source) size.width else 0f, node.y.toFloat() + y)
    }

    Box(
        modifier
            .clipToBounds()
            .background(Color(0xFF0B0E14))
            .onSizeChanged { state.canvasSize = it }
            .pointerInput(state) {
                detectDragGestures { change, drag ->
                    change.consume()
                    state.panBy(drag.x.toDouble(), drag.y.toDouble())
                }
            }
            .pointerInput(Unit) { detectTapGestures { paneClick?.invoke() } }
            .onPointerEvent(PointerEventType.Scroll) { event ->
                val change = event.changes.first()
                val factor = if (change.scrollDelta.y < 0) 1.1 else 1 / 1.1
                state.zoomTo(state.viewport.zoom * factor, change.position.x.toDouble(), change.position.y.toDouble(), minZoom, maxZoom)
            },
    ) {
        if (showBackground) {
            Canvas(Modifier.fillMaxSize()) {
                val gap = (24f * zoom).coerceAtLeast(12f)
                var x = panX.mod(gap)
                while (x < size.width) {
                    var y = panY.mod(gap)
                    while (y < size.height) {
                        drawCircle(Color(0xFF2A3140), 1.2f, Offset(x, y))
                        y += gap
                    }
                    x += gap
                }
            }
        }
        Box(
            Modifier.fillMaxSize().graphicsLayer {
                transformOrigin = TransformOrigin(0f, 0f)
                translationX = panX
                translationY = panY
                scaleX = zoom
                scaleY = zoom
            },
        ) {
            onGraphPaneOverlay()
            Canvas(Modifier.fillMaxSize()) {
                edges.forEach { edge ->
                    val from = byId[edge.source] ?: return@forEach
                    val to = byId[edge.target] ?: return@forEach
                    val a = anchor(from, edge.sourceHandle, source = true)
                    val b = anchor(to, edge.targetHandle, source = false)
                    val bend = max(40f, abs(b.x - a.x) / 2)
                    val path = Path().apply {
                        moveTo(a.x, a.y)
                        cubicTo(a.x + bend, a.y, b.x - bend, b.y, b.x, b.y)
                    }
                    val style = onEdgeStyle(edge)
                    drawPath(path, style.color, alpha = style.alpha, style = Stroke(style.width))
                }
            }
            nodes.forEach { node ->
                key(node.id) {
                    val current by rememberUpdatedState(node)
                    Box(
                        Modifier
                            .offset { IntOffset(node.x.roundToInt(), node.y.roundToInt()) }
                            .wrapContentSize(Alignment.TopStart, unbounded = true)
                            .size(with(density) { size(node).toDpSize() })
                            .alpha(onNodeStyle(node).alpha)
                            .pointerInput(Unit) { detectTapGestures { nodeClick(current) } }
                            .pointerInput(Unit) {
                                detectDragGestures { change, drag ->
                                    change.consume()
                                    nodesChange(listOf(NodeChange(current.id, current.x + drag.x, current.y + drag.y)))
                                }
                            },
                    ) {
                        nodeTypes[node.type]?.invoke(this, NodeProps(node, node.selected))
                    }
                }
            }
            Canvas(Modifier.fillMaxSize()) {
                nodes.forEach { node ->
                    node.handles.forEach { handle ->
                        val style = onHandleStyle(node, handle)
                        drawCircle(style.color, style.radius, anchor(node, handle.id, handle.isSource))
                    }
                }
            }
        }
        topOverlay(state)
    }
}
