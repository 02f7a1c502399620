/*
 * Builds one small app graph holding each node class and checks how ReaktorFlowBuilder turns it
 * into a flow: where each card and region lands, what card data says about kinds and ports, and
 * which edges join them. The scene test hosts the same flow through sampleFlow.
 */
package dev.branebex.reaktor.flow.graph.adapter

import dev.branebex.reaktor.flow.graph.model.ReaktorGraphNodeData
import dev.branebex.reaktor.flow.graph.model.ReaktorNodeKind
import dev.branebex.reaktor.graph.core.Graph
import dev.branebex.reaktor.graph.core.node.BasicNode
import dev.branebex.reaktor.graph.core.node.ContainerNode
import dev.branebex.reaktor.graph.core.node.ControllerNode
import dev.branebex.reaktor.graph.core.node.RouteNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Public, unlike the other fixtures, because the scene test compares the node it selects against
 * this exact instance.
 */
val repository = BasicNode("repo", "UserRepo", "repository", provides = listOf("user"))
private val home = ControllerNode("home", "Home", consumes = listOf("user"))
private val detail = ControllerNode("detail", "Detail")
private val child = listOf(Graph("Open", listOf(BasicNode("x", "X"))), Graph("Shut", listOf(BasicNode("y", "Y"))))
/**
 * Five consumed keys against maxVisiblePorts of 4, so one is hidden; the test expects its kind
 * word to map to ReaktorNodeKind.Node.
 */
private val api = BasicNode("api", "Api", "gizmo", consumes = listOf("a", "b", "c", "d", "e"))
/**
 * Home and detail are listed both under the route and on their own, and the test expects them
 * beside the route rather than in the free rows below it.
 */
private val app = Graph("App", listOf(repository, api, RouteNode("main", "Main", listOf(home, detail)), home, detail, ControllerNode("free", "Free"), ContainerNode("box", "Box", child)))

/** The app graph as a host builds it, with the container's first child graph expanded. */
fun sampleFlow() = ReaktorFlowBuilder(expandedGraphIds = setOf("root/0/0")).build(app)

class ReaktorFlowBuilderTest {
    private val flow = sampleFlow()
    // Each card's box as left, top, right, bottom; the !! fails the test if the builder leaves a
    // width or height unset.
    private val boxes = flow.nodes.associate { it.id to listOf(it.x, it.y, it.x + it.width!!, it.y + it.height!!) }
    private fun data(id: String) = flow.nodes.single { it.id == id }.data as ReaktorGraphNodeData

    @Test
    fun eachNodeClassTakesItsLane() {
        val (left, top, right, bottom) = boxes.getValue("main")
        val (homeX, homeY, _, homeBottom) = boxes.getValue("home")
        val (detailX, detailY, _, detailBottom) = boxes.getValue("detail")
        val (boxX, boxY, boxRight) = boxes.getValue("box")
        assertTrue(boxes.getValue("repo")[2] < left && boxes.getValue("api")[2] < left)
        assertTrue(homeX > right && homeY == top && detailX == homeX && detailY > homeBottom)
        assertTrue(boxes.getValue("free")[1] > maxOf(bottom, detailBottom) && boxY > boxes.getValue("free")[3])
        assertEquals(listOf("root/0/0", "root"), flow.regions.map { it.graphId })
        // The expanded child region sits right of the box card, and the summary card for the shut
        // child sits right of that region.
        assertTrue(flow.regions[0].x > boxRight && boxes.getValue("root/0/1")[0] > flow.regions[0].x + flow.regions[0].width)
        assertTrue(data("root/0/1").isScopeSummary && flow.graphs["root/0/1"] === child[1] && boxX == boxes.getValue("repo")[0])
    }

    @Test
    fun nodeDataAndEdgesFollowTheAppGraph() {
        assertEquals(listOf(ReaktorNodeKind.Repository, ReaktorNodeKind.Node), listOf(data("repo").kind, data("api").kind))
        assertEquals(listOf(5, 4, 1), data("api").let { listOf(it.consumerCount, it.consumerPorts.size, it.hiddenConsumerCount) })
        assertTrue(data("api").consumerPorts.none { it.connected } && data("repo").providerPorts.single().connected)
        assertEquals(setOf("main>home", "main>detail", "repo>home", "box>root/0/1"), flow.edges.map { "${it.source}>${it.target}" }.toSet())
        // flowIdsByNode must be the exact inverse of graphNodes.
        assertEquals(flow.graphNodes, flow.flowIdsByNode.entries.associate { (node, id) -> id to node })
    }
}
