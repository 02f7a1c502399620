package dev.branebex.reaktor.flow.graph.model

import dev.branebex.composeflow.model.Edge
import dev.branebex.composeflow.model.Node as FlowNode
import dev.branebex.reaktor.flow.graph.style.ReaktorGraphStyle
import dev.branebex.reaktor.graph.core.Graph
import dev.branebex.reaktor.graph.core.node.Node

/**
 * What the scene shows: canvas nodes and edges, plus the maps back to the app graph that clicks
 * resolve through. [graphs] holds summarised graphs too, keyed by their path id.
 */
data class ReaktorFlowGraph(
    val nodes: List<FlowNode>,
    val edges: List<Edge>,
    val style: ReaktorGraphStyle,
    val graphNodes: Map<String, Node>,
    val flowIdsByNode: Map<Node, String>,
    val graphs: Map<String, Graph>,
    val regions: List<ReaktorGraphRegion>,
)
