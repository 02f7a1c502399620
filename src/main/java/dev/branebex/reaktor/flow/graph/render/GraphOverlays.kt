/*
 * Draws the chrome around the graph canvas: a top-left toolbar, a bottom-left kind legend, a
 * bottom-right minimap, framed region backgrounds, and invisible boxes that describe each card to
 * screen readers. Every piece reads the same ReaktorFlowGraph. The toolbar and minimap also read
 * the ReactFlowState viewport, and clicks are reported through callbacks rather than changing
 * state here. The minimap and toolbar take the last region as the root graph.
 */
package dev.branebex.reaktor.flow.graph.render

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.branebex.composeflow.runtime.ReactFlowState
import dev.branebex.reaktor.flow.graph.adapter.graphLabel
import dev.branebex.reaktor.flow.graph.model.ReaktorFlowGraph
import dev.branebex.reaktor.flow.graph.model.ReaktorGraphNodeData
import dev.branebex.reaktor.flow.graph.model.ReaktorNodeKind
import dev.branebex.reaktor.flow.graph.style.ReaktorGraphStyle
import dev.branebex.reaktor.flow.graph.style.defaultNodeHeight
import dev.branebex.reaktor.flow.graph.style.defaultNodeWidth
import dev.branebex.reaktor.flow.graph.style.dpOf
import kotlin.math.min
import kotlin.math.roundToInt

private val panelColor = Color(0xE6161B24)
private val buttonColor = Color(0xFF2D3A4F)
private val chromeText = TextStyle(color = Color(0xFFE6EAF2), fontSize = 12.sp)
private val panelShape = RoundedCornerShape(6.dp)

/** The root graph's name, the four viewport actions and the zoom in percent. */
@Composable
fun BoxScope.GraphViewportToolbar(
    flow: ReaktorFlowGraph,
    state: ReactFlowState,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    onFitView: () -> Unit,
    onResetZoom: () -> Unit,
    style: ReaktorGraphStyle,
) {
    Row(
        Modifier.align(Alignment.TopStart).padding(12.dp).clip(panelShape).background(panelColor).padding(6.dp),
        Arrangement.spacedBy(6.dp),
        Alignment.CenterVertically,
    ) {
        // The name is shown only when the flow holds a graph under "root".
        flow.graphs["root"]?.let { BasicText(graphLabel(it), Modifier.padding(horizontal = 6.dp), chromeText) }
        // The four buttons are built from label–action pairs in this order, each a clickable
        // padded text.
        listOf("Zoom in" to onZoomIn, "Zoom out" to onZoomOut, "Fit" to onFitView, "Reset" to onResetZoom).forEach { (label, action) ->
            BasicText(label, Modifier.clip(panelShape).background(buttonColor).clickable(onClick = action).padding(10.dp, 4.dp), chromeText)
        }
        // For example, a zoom of 0.5 reads as "50%".
        BasicText("${(state.viewport.zoom * 100).roundToInt()}%", Modifier.padding(horizontal = 6.dp), chromeText)
    }
}

/** The kinds present; a click highlights one, a click on the highlighted one clears it. */
@Composable
fun BoxScope.GraphKindLegend(
    flow: ReaktorFlowGraph,
    highlightedKind: ReaktorNodeKind?,
    onHighlightKind: (ReaktorNodeKind?) -> Unit,
    style: ReaktorGraphStyle,
) {
    // Each kind appears once, in the order it first occurs among the nodes. Collapsed-graph cards
    // count as Container.
    val kinds = flow.nodes.mapNotNull { (it.data as? ReaktorGraphNodeData)?.kind }.distinct()
    Column(Modifier.align(Alignment.BottomStart).padding(12.dp).clip(panelShape).background(panelColor).padding(6.dp)) {
        kinds.forEach { kind ->
            Row(
                Modifier.clip(panelShape)
                    .background(if (kind == highlightedKind) buttonColor else Color.Transparent)
                    .clickable { onHighlightKind(if (kind == highlightedKind) null else kind) }
                    .padding(8.dp, 3.dp),
                Arrangement.spacedBy(8.dp),
                Alignment.CenterVertically,
            ) {
                // The swatch uses the border colour, which is also the colour the minimap draws
                // that kind in.
                Box(Modifier.size(10.dp).background(kind.border))
                BasicText(kind.name, style = chromeText)
            }
        }
    }
}

/** All cards and the visible part of the graph, scaled to fit; [trailingInset] stays clear at the right. */
@Composable
fun BoxScope.GraphMiniMap(
    flow: ReaktorFlowGraph,
    state: ReactFlowState,
    trailingInset: Dp,
    style: ReaktorGraphStyle,
) {
    Canvas(
        Modifier.align(Alignment.BottomEnd).padding(end = trailingInset + 12.dp, bottom = 12.dp).size(200.dp, 130.dp)
            .clip(panelShape).background(panelColor).semantics { contentDescription = "Minimap" },
    ) {
        // With no regions the minimap stays empty.
        val root = flow.regions.lastOrNull() ?: return@Canvas
        // One scale for both axes keeps proportions. For example, a 2000 by 1300 root on a 400 by
        // 260 pixel canvas gives min(0.2, 0.2) = 0.2.
        val scale = min(size.width / root.width.toFloat(), size.height / root.height.toFloat())
        // Graph coordinates are shifted so the root region's corner is the minimap's origin, then
        // scaled.
        fun box(x: Double, y: Double, width: Double, height: Double, color: Color, draw: DrawStyle = Fill) = drawRect(
            color,
            Offset((x - root.x).toFloat() * scale, (y - root.y).toFloat() * scale),
            Size(width.toFloat() * scale, height.toFloat() * scale),
            style = draw,
        )
        flow.nodes.forEach {
            val color = (it.data as? ReaktorGraphNodeData)?.kind?.border ?: ReaktorNodeKind.Node.border
            // Nodes without a size use the style's default card size.
            box(it.x, it.y, it.width ?: defaultNodeWidth(style), it.height ?: defaultNodeHeight(style), color)
        }
        val view = state.viewport
        // The viewport maps graph to screen as screen = graph * zoom + view.x, so the screen's
        // top-left corner is graph point -view.x / zoom. For example, view.x = -200 at zoom 0.5
        // gives 400.
        box(-view.x / view.zoom, -view.y / view.zoom, state.canvasSize.width / view.zoom, state.canvasSize.height / view.zoom, Color.White, Stroke(1.5f))
    }
}

/**
 * Each region framed in its depth colour, parents under children. A click on a label selects
 * that graph, a click on the selected one reports null.
 */
@Composable
fun BoxScope.GraphRegionsOverlay(
    flow: ReaktorFlowGraph,
    selectedGraphId: String?,
    onSelect: (String?) -> Unit,
    style: ReaktorGraphStyle,
) {
    val density = LocalDensity.current
    val shape = RoundedCornerShape(10.dp)
    // Sorting by ascending depth draws deeper regions later, so they sit on top of their parents.
    flow.regions.sortedBy { it.depth }.forEach { region ->
        val selected = region.graphId == selectedGraphId
        // The box sits at the region's graph-pixel origin, rounded to whole pixels. Unbounded
        // wrapping lets its size exceed the parent's constraints.
        Box(
            Modifier.offset { IntOffset(region.x.roundToInt(), region.y.roundToInt()) }
                .wrapContentSize(Alignment.TopStart, unbounded = true)
                .size(density.dpOf(region.width), density.dpOf(region.height))
                .background(region.color.copy(alpha = if (selected) 0.16f else 0.05f), shape)
                .border(if (selected) 3.dp else 1.dp, region.color, shape),
        ) {
            BasicText(
                region.label,
                Modifier.padding(horizontal = density.dpOf(style.region.contentPaddingXPx), vertical = 10.dp)
                    .clickable { onSelect(if (selected) null else region.graphId) },
                style = TextStyle(color = region.color, fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
            )
        }
    }
}

/** An invisible box over each card that names its kind and title for screen readers. */
@Composable
fun ReaktorGraphAccessibilityOverlay(flow: ReaktorFlowGraph) {
    val density = LocalDensity.current
    flow.nodes.forEach { node ->
        val data = node.data as? ReaktorGraphNodeData ?: return@forEach
        Box(
            Modifier.offset { IntOffset(node.x.roundToInt(), node.y.roundToInt()) }
                .wrapContentSize(Alignment.TopStart, unbounded = true)
                .size(density.dpOf(node.width ?: defaultNodeWidth(flow.style)), density.dpOf(node.height ?: defaultNodeHeight(flow.style)))
                .semantics { contentDescription = "${data.kind.name}: ${data.title}" },
        )
    }
}
