/*
 * Computes how canvas nodes, edges and port handles are drawn from the highlighted kind and the
 * selected node. Node alpha drives both the card and its handles, and the edge style is fed a map
 * of flow id to kind so it can test either end of an edge. Handle colour depends on the connected
 * flags that the builder wrote into the node's ports.
 */
package dev.branebex.reaktor.flow.graph.render

import androidx.compose.ui.graphics.Color
import dev.branebex.composeflow.compose.primitives.EdgeStyle
import dev.branebex.composeflow.compose.primitives.HandleStyle
import dev.branebex.composeflow.compose.primitives.NodeStyle
import dev.branebex.composeflow.model.Edge
import dev.branebex.composeflow.model.Handle
import dev.branebex.composeflow.model.Node
import dev.branebex.reaktor.flow.graph.model.ReaktorGraphNodeData
import dev.branebex.reaktor.flow.graph.model.ReaktorGraphPalette
import dev.branebex.reaktor.flow.graph.model.ReaktorNodeKind
import dev.branebex.reaktor.flow.graph.style.ReaktorGraphStyle

/** Edges fade further than nodes, so the highlighted kind's links read clearly. */
private const val DIMMED_EDGE_ALPHA = 0.12f

/**
 * Nodes without Reaktor data count as Node, so they dim whenever another kind is highlighted.
 */
private fun Node.kind() = (data as? ReaktorGraphNodeData)?.kind ?: ReaktorNodeKind.Node

/** Nodes not of [highlightedKind] dim. */
fun graphNodeRenderStyle(node: Node, highlightedKind: ReaktorNodeKind?, style: ReaktorGraphStyle): NodeStyle =
    NodeStyle(alpha = if (highlightedKind == null || node.kind() == highlightedKind) 1f else style.node.dimmedAlpha)

/** Coloured by what the edge relates; edges of the selected node widen, edges touching no highlighted node dim. */
fun graphEdgeRenderStyle(
    edge: Edge,
    nodeKinds: Map<String, ReaktorNodeKind>,
    highlightedKind: ReaktorNodeKind?,
    selectedFlowId: String?,
): EdgeStyle {
    // An edge touching the selected node is drawn white and wider, and is never dimmed even when
    // neither end has the highlighted kind.
    val selected = selectedFlowId != null && (edge.source == selectedFlowId || edge.target == selectedFlowId)
    // With no highlight every edge counts as matching; otherwise an edge matches when either end
    // has the highlighted kind. An end whose id is missing from the map never matches.
    val ofKind = highlightedKind == null || nodeKinds[edge.source] == highlightedKind || nodeKinds[edge.target] == highlightedKind
    return EdgeStyle(
        color = if (selected) Color.White else edgeColor(edge.type),
        width = if (selected) 3f else 1.5f,
        alpha = if (selected || ofKind) 1f else DIMMED_EDGE_ALPHA,
    )
}

/** A port handle takes the data edge colour, or disconnectedPort when no edge meets its port. */
fun graphHandleRenderStyle(node: Node, handle: Handle, highlightedKind: ReaktorNodeKind?, style: ReaktorGraphStyle): HandleStyle {
    val data = node.data as? ReaktorGraphNodeData
    val ports = if (handle.isSource) data?.providerPorts else data?.consumerPorts
    // Handle ids take the form "in:key" or "out:key". Splitting at the first colon recovers the
    // key, so "out:http" gives "http". Source handles are checked against provider ports and
    // target handles against consumer ports.
    val connected = ports.orEmpty().any { it.connected && handle.id.substringAfter(':') == it.key }
    val color = if (connected) edgeColor("data") else ReaktorGraphPalette.disconnectedPort
    // The handle fades with its node, so a dimmed card's handles dim too.
    return HandleStyle(color.copy(alpha = graphNodeRenderStyle(node, highlightedKind, style).alpha), style.node.handleRadiusPx)
}

/**
 * Any type other than attachment or containment, including "data", takes the data colour.
 */
private fun edgeColor(type: String) = when (type) {
    "attachment" -> ReaktorGraphPalette.attachmentPort
    "containment" -> ReaktorGraphPalette.containmentPort
    else -> ReaktorGraphPalette.dataPort
}
