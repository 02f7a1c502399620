/*
 * Shows a Reaktor flow graph on a ReactFlow canvas with dotted background, Bezier edges and
 * Reaktor node cards. Selection enters from the caller: selectedNode is mapped to a flow id
 * through flow.flowIdsByNode, and that id drives both SyncGraphScene and the edge styling. Clicks
 * leave through onSelectNode and onSelectGraph, so the caller owns all selection state. Each
 * callback handed to ReactFlow is wrapped in remember, keyed on exactly the inputs it reads, so it
 * is rebuilt only when those change. Two overlays sit on the canvas: a top chrome with zoom, frame
 * and reset actions, and a pane layer for accessibility and graph viewports.
 */
package dev.branebex.reaktor.flow.graph.editor

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import dev.branebex.composeflow.compose.ReactFlow
import dev.branebex.composeflow.compose.interaction.zoomAroundCanvasCenter
import dev.branebex.composeflow.compose.primitives.EdgePathStyle
import dev.branebex.composeflow.compose.primitives.NodeProps
import dev.branebex.composeflow.model.BackgroundVariant
import dev.branebex.composeflow.runtime.ReactFlowProvider
import dev.branebex.composeflow.runtime.ReactFlowState
import dev.branebex.composeflow.runtime.rememberEdgesState
import dev.branebex.composeflow.runtime.rememberNodesState
import dev.branebex.reaktor.flow.graph.model.ReaktorFlowGraph
import dev.branebex.reaktor.flow.graph.model.ReaktorGraphNodeData
import dev.branebex.reaktor.flow.graph.model.ReaktorNodeKind
import dev.branebex.reaktor.flow.graph.render.ReaktorGraphAccessibilityOverlay
import dev.branebex.reaktor.flow.graph.render.ReaktorGraphNodeCard
import dev.branebex.reaktor.flow.graph.render.graphEdgeRenderStyle
import dev.branebex.reaktor.flow.graph.render.graphHandleRenderStyle
import dev.branebex.reaktor.flow.graph.render.graphNodeRenderStyle
import dev.branebex.reaktor.flow.graph.style.defaultNodeHeight
import dev.branebex.reaktor.flow.graph.style.defaultNodeWidth
import dev.branebex.reaktor.flow.graph.style.dpOf
import dev.branebex.reaktor.graph.core.node.Node

/**
 * The Compose scene for one Reaktor flow graph.
 *
 * The [selectedNode], [selectedGraphId], and [highlightedKind] are hoisted to the caller,
 * which is notified of changes through the matching callbacks.
 */
@Composable
public fun ReaktorGraphScene(
    flow: ReaktorFlowGraph,
    selectedNode: Node?,
    selectedGraphId: String?,
    highlightedKind: ReaktorNodeKind?,
    onSelectNode: (Node?) -> Unit,
    onSelectGraph: (String?) -> Unit,
    onHighlightKind: (ReaktorNodeKind?) -> Unit,
    onPaneClick: (() -> Unit)?,
    rightInset: Dp,
    rightInsetPx: Float,
    state: ReactFlowState,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    val style = flow.style
    // Null when nothing is selected or the node has no entry in flowIdsByNode. Edges are then
    // styled with no selected flow.
    val selectedFlowId = remember(flow, selectedNode) {
        selectedNode?.let(flow.flowIdsByNode::get)
    }

    // Seed the nodes/edges state from the current snapshot; SyncGraphScene keeps it in sync below.
    val nodesState = rememberNodesState(flow.nodes)
    val edgesState = rememberEdgesState(flow.edges)

    // Node id → Reaktor node kind, rebuilt only when the flow changes. The edge style
    // keys off it without re-scanning the model per edge.
    val nodeKinds = remember(flow) {
        // Nodes whose data is not ReaktorGraphNodeData, including null data, fall back to
        // ReaktorNodeKind.Node. If two nodes share an id, associate keeps the later one.
        flow.nodes.associate { it.id to ((it.data as? ReaktorGraphNodeData)?.kind ?: ReaktorNodeKind.Node) }
    }

    // Register the Reaktor node renderer, keyed by the custom "graph" type.
    val nodeTypes = remember(style) {
        // Only nodes whose type string is "graph" get the Reaktor card. Keying on style rebuilds
        // the lambda, so cards pick up a new style.
        mapOf<String, @Composable BoxScope.(NodeProps) -> Unit>("graph" to { props -> ReaktorGraphNodeCard(props, style) })
    }

    // Runs before ReactFlowProvider and gets both mutable states, the selected flow id and the
    // right inset in pixels.
    SyncGraphScene(flow, selectedFlowId, state, nodesState, edgesState, rightInsetPx, style)

    ReactFlowProvider(state) {
        // A remembered method reference keeps the same handler across recompositions. No
        // edge-change handler is passed, so ReactFlow edits to edges are not written back to
        // edgesState.
        val onNodesChange = remember(nodesState) { nodesState::onNodesChange }

        // Default node size from the style, converted to Dp with the current density.
        val nodeWidth = density.dpOf(defaultNodeWidth(style))
        val nodeHeight = density.dpOf(defaultNodeHeight(style))

        val onNodeClick = remember(flow, onSelectNode, onSelectGraph) {
            { clicked: dev.branebex.composeflow.model.Node ->
                val reaktorNode = flow.graphNodes[clicked.id]
                // The branch order matters. A Reaktor node hit wins first, then a graph id clears
                // the node selection before selecting the graph. Any other id only clears the node
                // selection and leaves the graph selection as it was.
                when {
                    reaktorNode != null -> onSelectNode(reaktorNode)
                    clicked.id in flow.graphs -> {
                        onSelectNode(null)
                        onSelectGraph(clicked.id)
                    }
                    else -> onSelectNode(null)
                }
            }
        }
        // Keyed on highlightedKind and style, because node and handle styles read only those
        // besides the node itself.
        val onNodeStyle = remember(highlightedKind, style) {
            { rfNode: dev.branebex.composeflow.model.Node -> graphNodeRenderStyle(rfNode, highlightedKind, style) }
        }
        // Keyed on selectedFlowId as well, so selecting a node in another flow restyles the edges.
        val onEdgeStyle = remember(nodeKinds, highlightedKind, selectedFlowId) {
            { edge: dev.branebex.composeflow.model.Edge -> graphEdgeRenderStyle(edge, nodeKinds, highlightedKind, selectedFlowId) }
        }
        val onHandleStyle = remember(highlightedKind, style) {
            { rfNode: dev.branebex.composeflow.model.Node,
              handle: dev.branebex.composeflow.model.Handle ->
                graphHandleRenderStyle(rfNode, handle, highlightedKind, style)
            }
        }

        // fitView is false, so ReactFlow does not fit the graph itself. Framing happens only
        // through frameGraph, for example via the chrome's frame action.
        ReactFlow(
            nodes = nodesState.nodes,
            edges = edgesState.edges,
            modifier = modifier,
            state = state,
            nodeTypes = nodeTypes,
            onNodesChange = onNodesChange,
            onNodeClick = onNodeClick,
            fitView = false,
            showBackground = true,
            showControls = false,
            showMiniMap = false,
            nodeWidth = nodeWidth,
            nodeHeight = nodeHeight,
            minZoom = style.viewport.minZoom,
            maxZoom = style.viewport.maxZoom,
            backgroundVariant = BackgroundVariant.Dots,
            onPaneClick = onPaneClick,
            onNodeStyle = onNodeStyle,
            onEdgeStyle = onEdgeStyle,
            edgePathStyle = EdgePathStyle.Bezier,
            onHandleStyle = onHandleStyle,
            topOverlay = { reactFlowState ->
                val zoomIn = remember(state, style) {
                    {
                        // Multiplies the zoom by zoomStep, clamped to the viewport's min and max
                        // zoom.
                        zoomAroundCanvasCenter(
                            state,
                            style.viewport.zoomStep,
                            style.viewport.minZoom,
                            style.viewport.maxZoom,
                        )
                    }
                }
                val zoomOut = remember(state, style) {
                    {
                        // The reciprocal undoes one zoom-in. With a zoomStep of 1.25 the factor is
                        // 0.8, so in-then-out returns to the start unless clamping cut the first
                        // step.
                        zoomAroundCanvasCenter(
                            state,
                            1.0 / style.viewport.zoomStep,
                            style.viewport.minZoom,
                            style.viewport.maxZoom,
                        )
                    }
                }
                val frame = remember(state, flow, style, rightInsetPx) {
                    { frameGraph(state, flow, style, rightInsetPx, animated = true) }
                }
                val reset = remember(state, style) {
                    {
                        // Sets the zoom back to 1.0 around the canvas midpoint, kept within the
                        // same min and max. On an 800×600 canvas the zoom is centred on (400,
                        // 300).
                        state.zoomTo(
                            1.0,
                            state.canvasSize.width / 2.0,
                            state.canvasSize.height / 2.0,
                            style.viewport.minZoom,
                            style.viewport.maxZoom,
                        )
                    }
                }
                ReaktorGraphChromeOverlay(flow, reactFlowState, highlightedKind, onHighlightKind, rightInset, zoomIn, zoomOut, frame, reset, style)
            },
            onGraphPaneOverlay = {
                ReaktorGraphAccessibilityOverlay(flow)
                ReaktorGraphViewportOverlay(
                    flow = flow,
                    selectedGraphId = selectedGraphId,
                    onSelectGraph = onSelectGraph,
                    style = style,
                )
            },
        )
    }
}
