/*
 * Provides two composables that lay graph-editor overlays into an enclosing Box, forwarding the
 * caller's flow, viewport state, style and callbacks unchanged. Neither holds state of its own, so
 * the caller owns the zoom actions, highlighted kind and selected graph id, and must pass updated
 * values back in.
 */
package dev.branebex.reaktor.flow.graph.editor

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import dev.branebex.composeflow.runtime.ReactFlowState
import dev.branebex.reaktor.flow.graph.model.ReaktorFlowGraph
import dev.branebex.reaktor.flow.graph.model.ReaktorNodeKind
import dev.branebex.reaktor.flow.graph.render.GraphKindLegend
import dev.branebex.reaktor.flow.graph.render.GraphMiniMap
import dev.branebex.reaktor.flow.graph.render.GraphRegionsOverlay
import dev.branebex.reaktor.flow.graph.render.GraphViewportToolbar
import dev.branebex.reaktor.flow.graph.style.ReaktorGraphStyle
import dev.branebex.reaktor.flow.graph.style.defaultReaktorGraphStyle

@Composable
fun BoxScope.ReaktorGraphChromeOverlay(
    flow: ReaktorFlowGraph,
    state: ReactFlowState,
    highlightedKind: ReaktorNodeKind?,
    onHighlightKind: (ReaktorNodeKind?) -> Unit,
    rightInset: Dp,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    onFitView: () -> Unit,
    onResetZoom: () -> Unit,
    style: ReaktorGraphStyle = defaultReaktorGraphStyle,
) {
    // In a Box, later children draw on top, so where they overlap the legend covers this toolbar
    // and the minimap covers both.
    GraphViewportToolbar(
        flow = flow,
        state = state,
        onZoomIn = onZoomIn,
        onZoomOut = onZoomOut,
        onFitView = onFitView,
        onResetZoom = onResetZoom,
        style = style,
    )
    // The legend only reports choices through onHighlightKind; its highlight changes once the
    // caller passes the new highlightedKind back.
    GraphKindLegend(
        flow = flow,
        highlightedKind = highlightedKind,
        onHighlightKind = onHighlightKind,
        style = style,
    )
    // rightInset reaches only the minimap, as its trailing inset; the toolbar and legend ignore
    // it.
    GraphMiniMap(
        flow = flow,
        state = state,
        trailingInset = rightInset,
        style = style,
    )
}

@Composable
fun BoxScope.ReaktorGraphViewportOverlay(
    flow: ReaktorFlowGraph,
    selectedGraphId: String?,
    onSelectGraph: (String?) -> Unit,
    style: ReaktorGraphStyle = defaultReaktorGraphStyle,
) {
    // onSelectGraph is passed as onSelect, so the caller must store the chosen id and return it as
    // selectedGraphId to show the selection.
    GraphRegionsOverlay(
        flow = flow,
        selectedGraphId = selectedGraphId,
        onSelect = onSelectGraph,
        style = style,
    )
}
