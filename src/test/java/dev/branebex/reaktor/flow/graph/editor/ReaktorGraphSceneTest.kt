/*
 * Hosts ReaktorGraphScene on the shared sample flow and drives it with clicks, drags and scrolls.
 * It reads results back from the mutable states its callbacks write and from the canvas state's
 * viewport. One test covers selecting nodes, graphs and kinds; the other covers the zoom buttons,
 * fitting, panning and dragging a card.
 */
package dev.branebex.reaktor.flow.graph.editor

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import dev.branebex.composeflow.runtime.ReactFlowState
import dev.branebex.reaktor.flow.graph.adapter.repository
import dev.branebex.reaktor.flow.graph.adapter.sampleFlow
import dev.branebex.reaktor.flow.graph.model.ReaktorGraphNodeData
import dev.branebex.reaktor.flow.graph.model.ReaktorNodeKind
import dev.branebex.reaktor.graph.core.node.Node
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class ReaktorGraphSceneTest {
    @get:Rule
    val rule = createComposeRule()
    private val flow = sampleFlow()
    private val state = ReactFlowState()
    /**
     * These three hold the selection the scene reports through its setter callbacks, and they are
     * passed back in on recomposition.
     */
    private val node = mutableStateOf<Node?>(null)
    private val graphId = mutableStateOf<String?>(null)
    private val kind = mutableStateOf<ReaktorNodeKind?>(null)
    private var paneClicks = 0

    /** Hosts the scene as an app does, 900 x 600 with 40 px kept clear at the right. */
    private fun show() = rule.setContent {
        ReaktorGraphScene(
            flow, node.value, graphId.value, kind.value, { node.value = it }, { graphId.value = it }, { kind.value = it },
            { paneClicks++ }, 40.dp, 40f, state, Modifier.size(900.dp, 600.dp),
        )
    }

    /**
     * Samples one pixel next to the card's left edge, halfway down, so a different colour shows
     * the card is drawn differently.
     */
    private fun pixel(description: String) =
        rule.onNodeWithContentDescription(description).captureToImage().toPixelMap().let { it[1, it.height / 2] }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    @Test
    fun selectsNodesGraphsAndKinds() {
        show()
        flow.nodes.map { it.data as ReaktorGraphNodeData }.forEach { rule.onNodeWithContentDescription("${it.kind}: ${it.title}").assertExists() }
        // The api card's fifth consumed key is folded into a +1 row.
        rule.onNodeWithText("+1").assertExists()
        val plain = listOf(pixel("Repository: UserRepo"), pixel("Screen: Home"))
        click("UserRepo")
        assertEquals(repository, node.value)
        click("Repository")
        assertEquals(ReaktorNodeKind.Repository, kind.value)
        // The selected card is marked, a card of another kind dims.
        assertNotEquals(plain[0], pixel("Repository: UserRepo"))
        assertNotEquals(plain[1], pixel("Screen: Home"))
        click("Repository")
        click("Shut")
        // After a second click on Repository and a click on the shut child's summary card, no kind
        // and no node are selected, and that child's graph is.
        assertEquals(listOf(null, null, "root/0/1"), listOf(kind.value, node.value, graphId.value))
        click("Open")
        assertEquals("root/0/0", graphId.value)
        click("Open")
        rule.onRoot().performTouchInput { click(Offset(885f, 300f)) }
        // After clicking Open again and tapping near the right edge of the pane, no graph is
        // selected and the pane callback has run exactly once.
        assertEquals(listOf(null, 1), listOf(graphId.value, paneClicks))
    }

    @Test
    fun zoomsFramesPansAndDrags() {
        show()
        val framed = state.viewport
        val root = flow.regions.last()
        // The viewport maps a graph point to p * zoom + x, so fitting keeps the root region's
        // right edge left of 900 minus the 40 kept clear, with half a pixel of slack.
        assertTrue((root.x + root.width) * framed.zoom + framed.x <= 860.5)
        click("Zoom in")
        assertEquals(framed.zoom * 1.25, state.viewport.zoom, 1e-9)
        repeat(12) { click("Zoom in") }
        // Thirteen steps of 1.25 would pass 2.5, so zoom is clamped at that maximum.
        assertEquals(2.5, state.viewport.zoom, 1e-9)
        click("Reset")
        rule.onNodeWithText("100%").assertExists()
        click("Fit")
        // Fit returns exactly the viewport the scene framed on start.
        assertEquals(framed, state.viewport)
        assertTrue(rule.onNodeWithContentDescription("Minimap").fetchSemanticsNode().boundsInRoot.right <= 860f)
        rule.onRoot().performTouchInput { swipe(Offset(885f, 300f), Offset(885f, 400f)) }
        assertTrue(state.viewport.y > framed.y)
        rule.onRoot().performMouseInput { scroll(-1f) }
        assertTrue(state.viewport.zoom > framed.zoom)
        val card = rule.onNodeWithText("UserRepo")
        val left = card.fetchSemanticsNode().boundsInRoot.left
        card.performTouchInput { swipe(center, center + Offset(60f, 0f)) }
        // Loose bound: the card only has to follow at least half of the 60 px drag.
        assertTrue(card.fetchSemanticsNode().boundsInRoot.left > left + 30f)
    }
}
