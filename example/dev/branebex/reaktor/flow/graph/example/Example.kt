/*
 * Builds a small sample app graph and shows it in a desktop window through ReaktorGraphScene. Four
 * pieces of Compose state drive the scene: the expanded graph path ids, the selected app node, the
 * selected graph id and the highlighted kind. Only the expanded set feeds the builder, so changing
 * it yields a fresh ReaktorFlowGraph. The other three are passed straight to the scene, and each
 * callback writes one of them back and prints what it received.
 */
package dev.branebex.reaktor.flow.graph.example

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import dev.branebex.composeflow.runtime.ReactFlowState
import dev.branebex.reaktor.flow.graph.adapter.ReaktorFlowBuilder
import dev.branebex.reaktor.flow.graph.editor.ReaktorGraphScene
import dev.branebex.reaktor.flow.graph.model.ReaktorNodeKind
import dev.branebex.reaktor.graph.core.Graph
import dev.branebex.reaktor.graph.core.node.BasicNode
import dev.branebex.reaktor.graph.core.node.ContainerNode
import dev.branebex.reaktor.graph.core.node.ControllerNode
import dev.branebex.reaktor.graph.core.node.Node
import dev.branebex.reaktor.graph.core.node.RouteNode

/**
 * Home and cart are held in values because the route attaches them and the graph also lists them.
 * build draws an attachment edge only to an attached node that it finds among the laid-out ones.
 */
private val home = ControllerNode("home", "HomeScreen", consumes = listOf("user"), provides = listOf("event"))
/**
 * Of cart's keys, user comes from UserRepository, http from ApiClient and event from HomeScreen,
 * so those ports get data edges. Nothing provides token or session, so those ports stay
 * unconnected.
 */
private val cart = ControllerNode("cart", "CartScreen", consumes = listOf("user", "http", "event", "token", "session"))
private val shop = Graph(
    "Shop app",
    listOf(
        BasicNode("api", "ApiClient", provides = listOf("http")),
        BasicNode("users", "UserRepository", "repository", listOf("user"), listOf("http")),
        RouteNode("main", "MainRoute", listOf(home, cart)),
        home,
        cart,
        ControllerNode("settings", "SettingsScreen", consumes = listOf("user")),
        ContainerNode(
            "checkout",
            "CheckoutFlow",
            listOf(
                Graph("Payment", listOf(BasicNode("pay", "PaymentInteractor", "interactor", consumes = listOf("user")))),
                Graph("Delivery", listOf(BasicNode("track", "TrackingActor", "actor"))),
            ),
        ),
    ),
)

fun main() = application {
    Window(::exitApplication, rememberWindowState(width = 1280.dp, height = 820.dp), title = "Reaktor graph") {
        // The builder takes the expanded graph ids from its host; selecting a summary adds its id.
        var expanded by remember { mutableStateOf(setOf("root/0/0")) }
        // A new builder is made for each expanded set, because a builder keeps the layouts of the
        // one graph it has built.
        val flow = remember(expanded) { ReaktorFlowBuilder(expandedGraphIds = expanded).build(shop) }
        var node by remember { mutableStateOf<Node?>(null) }
        var graphId by remember { mutableStateOf<String?>(null) }
        var kind by remember { mutableStateOf<ReaktorNodeKind?>(null) }
        ReaktorGraphScene(
            flow, node, graphId, kind,
            onSelectNode = { node = it.also { println("node: ${it?.name}") } },
            onSelectGraph = { id ->
                graphId = id.also { println("graph: $it") }
                if (flow.nodes.any { it.id == id }) expanded += id!!
            },
            onHighlightKind = { kind = it.also { println("kind: $it") } },
            onPaneClick = { node = null.also { println("pane") } },
            rightInset = 0.dp,
            rightInsetPx = 0f,
            state = remember { ReactFlowState() },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
