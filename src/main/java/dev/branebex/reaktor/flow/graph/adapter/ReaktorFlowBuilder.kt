/*
 * Converts an app Graph into the ReaktorFlowGraph the canvas draws. build starts the layout under
 * the id "root"; layoutGraph hands each graph to the blueprint strategy, which fills the public
 * maps and region list through createLayout and addScopeSummary. build then reads back what was
 * laid out, derives attachment, data and containment edges, and marks which ports an edge meets.
 * Finally it turns each layout into a canvas node whose handles sit on the card's port rows. The
 * file-level helpers size cards, pick region colours and map kind words to ReaktorNodeKind.
 */
package dev.branebex.reaktor.flow.graph.adapter

import androidx.compose.ui.graphics.Color
import dev.branebex.composeflow.model.Edge
import dev.branebex.composeflow.model.Handle
import dev.branebex.composeflow.model.Node as FlowNode
import dev.branebex.reaktor.flow.graph.layout.BlueprintReaktorGraphLayoutStrategy
import dev.branebex.reaktor.flow.graph.layout.LayoutBounds
import dev.branebex.reaktor.flow.graph.model.ReaktorFlowGraph
import dev.branebex.reaktor.flow.graph.model.ReaktorGraphNodeData
import dev.branebex.reaktor.flow.graph.model.ReaktorGraphPalette
import dev.branebex.reaktor.flow.graph.model.ReaktorGraphRegion
import dev.branebex.reaktor.flow.graph.model.ReaktorNodeKind
import dev.branebex.reaktor.flow.graph.model.ReaktorPortData
import dev.branebex.reaktor.flow.graph.style.ReaktorGraphStyle
import dev.branebex.reaktor.flow.graph.style.defaultNodeHeight
import dev.branebex.reaktor.flow.graph.style.defaultReaktorGraphStyle
import dev.branebex.reaktor.graph.core.Graph
import dev.branebex.reaktor.graph.core.node.ContainerNode
import dev.branebex.reaktor.graph.core.node.Node
import dev.branebex.reaktor.graph.core.node.RouteNode
import kotlin.math.max
import kotlin.math.min

/** Where one app node's card stands, in graph pixels, and what it shows. */
data class GraphNodeLayout(
    val graphNode: Node,
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
    val data: ReaktorGraphNodeData,
)

/**
 * Turns an app graph into the flow graph the scene shows: the strategy writes the layouts and
 * regions into this builder, then [build] adds the edges. Child graphs whose path ids are not in
 * [expandedGraphIds] get one summary card each. One builder serves one [build].
 */
class ReaktorFlowBuilder(
    val style: ReaktorGraphStyle = defaultReaktorGraphStyle,
    private val expandedGraphIds: Set<String> = emptySet(),
) {
    /**
     * Keyed by graph path id. createLayout flags a node as root by identity with graphs["root"],
     * so the root graph must be stored here before its nodes get layouts.
     */
    val graphs = LinkedHashMap<String, Graph>()
    /**
     * The keys are the nodes build treats as shown, and insertion order fixes their order in the
     * flow's node list.
     */
    val layouts = LinkedHashMap<Node, GraphNodeLayout>()
    val graphIdsByNode = HashMap<Node, String>()
    val regions = mutableListOf<ReaktorGraphRegion>()
    /**
     * Collapsed-graph cards are kept apart from layouts: they get no handles and are appended
     * after the laid-out cards.
     */
    private val summaries = mutableListOf<FlowNode>()

    fun shouldExpand(graphId: String): Boolean = graphId in expandedGraphIds

    fun layoutGraph(graph: Graph, x: Double, y: Double, depth: Int, graphId: String): LayoutBounds =
        BlueprintReaktorGraphLayoutStrategy.layout(this, graph, x, y, depth, graphId)

    /** Height follows the visible port rows, plus one row for "+N" when some are hidden. */
    fun createLayout(node: Node, graph: Graph, x: Double, y: Double, width: Double): GraphNodeLayout {
        val visible = style.node.maxVisiblePorts
        // Worked example, taking maxVisiblePorts as 3: cart consumes 5 keys and provides none.
        // That gives 0 hidden providers, 2 hidden consumers and rows = min(5, 3) + 1 = 4.
        val hiddenProviders = max(node.provides.size - visible, 0)
        val hiddenConsumers = max(node.consumes.size - visible, 0)
        val rows = min(max(node.provides.size, node.consumes.size), visible) + if (hiddenProviders + hiddenConsumers > 0) 1 else 0
        // Every port starts unconnected; build sets the real flags once all edges are known.
        val data = ReaktorGraphNodeData(
            nodeId = node.id,
            title = node.name,
            subtitle = node.kind,
            graphLabel = graphLabel(graph),
            isRootNode = graphs["root"] === graph,
            providerCount = node.provides.size,
            consumerCount = node.consumes.size,
            providerPorts = node.provides.take(visible).map { ReaktorPortData(it, connected = false) },
            consumerPorts = node.consumes.take(visible).map { ReaktorPortData(it, connected = false) },
            hiddenProviderCount = hiddenProviders,
            hiddenConsumerCount = hiddenConsumers,
            kind = kindOf(node.kind),
        )
        return GraphNodeLayout(node, x, y, width, defaultNodeHeight(style) + rows * style.node.portRowHeightPx, data)
    }

    /** One card for a collapsed graph; its flow id is [graphId], so a click on it names the graph. */
    fun addScopeSummary(graph: Graph, graphId: String, x: Double, y: Double, depth: Int): LayoutBounds {
        graphs[graphId] = graph
        val label = graphLabel(graph)
        val data = ReaktorGraphNodeData(
            graphId, label, "${graph.nodes.size} nodes, collapsed", label, false, 0, 0,
            emptyList(), emptyList(), 0, 0, ReaktorNodeKind.Container, isScopeSummary = true,
        )
        val width = measureTextWidth(label.length, style)
        // The summary's flow id is the graph path id, which is how the example's onSelectGraph
        // recognises a summary among the flow nodes.
        summaries += FlowNode(graphId, "graph", data, x, y, width, defaultNodeHeight(style))
        return LayoutBounds(x, y, x + width, y + defaultNodeHeight(style))
    }

    /** Lays out [graph] as "root" and relates its nodes: route to attached, provider to consumer, container to summary. */
    fun build(graph: Graph): ReaktorFlowGraph {
        // The layout fills layouts, graphs and regions as a side effect, so calling build twice on
        // one builder would stack both runs.
        layoutGraph(graph, 0.0, 0.0, 0, "root")
        val shown = layouts.keys
        val edges = mutableListOf<Edge>()
        // Records each (node, handle id) pair that some data edge touches, so ports can be flagged
        // after the loop.
        val met = HashSet<Pair<Node, String>>()
        shown.filterIsInstance<RouteNode>().forEach { route ->
            route.attachedNodes().filter { it in shown }.forEach { edges += Edge("attach:${route.id}->${it.id}", route.id, it.id, type = "attachment") }
        }
        // One edge is made per provider, key and consumer, and a node never links to itself. For
        // example, home provides event and cart consumes it, which gives the edge
        // "data:home:event->cart" from out:event to in:event. A key provided by two nodes gives a
        // consumer two incoming edges.
        shown.forEach { provider ->
            provider.provides.forEach { key ->
                shown.filter { it !== provider && key in it.consumes }.forEach { consumer ->
                    edges += Edge("data:${provider.id}:$key->${consumer.id}", provider.id, consumer.id, "out:$key", "in:$key", "data")
                    met += provider to "out:$key"
                    met += consumer to "in:$key"
                }
            }
        }
        // Each summary is tied to the first shown container whose graphs include the summarised
        // graph. A summary with no such container gets no containment edge.
        summaries.forEach { summary ->
            val container = shown.filterIsInstance<ContainerNode>().firstOrNull { graphs[summary.id] in it.graphs } ?: return@forEach
            edges += Edge("contain:${container.id}->${summary.id}", container.id, summary.id, type = "containment")
        }
        // This is the vertical centre of the first port row, below the title and subtitle. With,
        // say, a default height of 60, bottom padding 8 and row height 20, handles sit at 62, 82,
        // 102 and so on, one row height apart.
        val rowTop = defaultNodeHeight(style) - style.node.bottomPaddingPx + style.node.portRowHeightPx / 2
        fun handles(ports: List<ReaktorPortData>, prefix: String) =
            ports.mapIndexed { row, port -> Handle("$prefix:${port.key}", prefix == "out", rowTop + row * style.node.portRowHeightPx) }
        val nodes = layouts.values.map { layout ->
            val node = layout.graphNode
            val data = layout.data.copy(
                providerPorts = layout.data.providerPorts.map { it.copy(connected = node to "out:${it.key}" in met) },
                consumerPorts = layout.data.consumerPorts.map { it.copy(connected = node to "in:${it.key}" in met) },
            )
            // Handles exist only for the visible ports, in the same order as the card's port rows,
            // so they line up with the text drawn beside them.
            val handles = handles(data.consumerPorts, "in") + handles(data.providerPorts, "out")
            FlowNode(node.id, "graph", data, layout.x, layout.y, layout.width, layout.height, handles)
        } + summaries
        // Nodes are indexed by id; if two nodes share an id, the later one wins. The reverse map
        // is built from this index.
        val shownById = shown.associateBy { it.id }
        return ReaktorFlowGraph(nodes, edges, style, shownById, shownById.entries.associate { it.value to it.key }, graphs.toMap(), regions.toList())
    }
}

fun graphLabel(graph: Graph): String = graph.name

/** Wide enough for the longest line the card shows: title, subtitle, or a row of two port keys. */
fun measureNodeWidth(node: Node, style: ReaktorGraphStyle): Double {
    // The 4 extra characters leave a gap between a consumer key on the left and a provider key on
    // the right of the same row.
    val ports = (node.consumes.maxOfOrNull { it.length } ?: 0) + (node.provides.maxOfOrNull { it.length } ?: 0) + 4
    return measureTextWidth(maxOf(node.name.length, node.kind.length, ports), style)
}

/**
 * Width is never below the style's minimum; otherwise it is the character count times the
 * character width plus padding on both sides.
 */
private fun measureTextWidth(length: Int, style: ReaktorGraphStyle) =
    max(style.node.minWidthPx, length * style.node.charWidthPx + 2 * style.node.paddingXPx)

/**
 * Depth 0 is the root graph; every depth from 2 down shares one colour.
 */
fun regionColorForDepth(depth: Int): Color = when (depth) {
    0 -> ReaktorGraphPalette.rootRegion
    1 -> ReaktorGraphPalette.nestedRegion
    else -> ReaktorGraphPalette.deepRegion
}

/** The kind whose name matches the kind word, ignoring case; [ReaktorNodeKind.Node] when none does. */
internal fun kindOf(word: String): ReaktorNodeKind =
    ReaktorNodeKind.entries.firstOrNull { it.name.equals(word, ignoreCase = true) } ?: ReaktorNodeKind.Node
