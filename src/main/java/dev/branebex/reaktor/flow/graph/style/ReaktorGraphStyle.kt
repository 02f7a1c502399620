/*
 * Collects the fixed sizes, gaps and zoom limits that layout and drawing both read. They sit in
 * nested data classes with defaults, so a caller can replace one group with copy and keep the
 * rest. One shared default instance serves callers that pass no style. Two helpers give a card's
 * size before any port rows are added, and dpOf turns a graph-pixel length into Dp for the current
 * screen density.
 */
package dev.branebex.reaktor.flow.graph.style

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Sizes and gaps in graph pixels (screen pixels at zoom 1), shared by layout and drawing. */
data class ReaktorGraphStyle(
    val viewport: Viewport = Viewport(),
    val region: Region = Region(),
    val layout: Layout = Layout(),
    val node: Node = Node(),
) {
    /**
     * Zoom stays within minZoom to maxZoom, and zoomStep is a factor rather than an increment, so
     * one step from 1.0 gives 1.25.
     */
    data class Viewport(
        val minZoom: Double = 0.2,
        val maxZoom: Double = 2.5,
        val zoomStep: Double = 1.25,
    )

    /** The top padding leaves room for the region's label. */
    data class Region(
        val contentPaddingXPx: Double = 24.0,
        val contentPaddingTopPx: Double = 40.0,
        val contentPaddingBottomPx: Double = 24.0,
        val boundsInsetXPx: Double = 8.0,
        val boundsInsetTopPx: Double = 8.0,
        val boundsInsetBottomPx: Double = 8.0,
        val childRegionGapXPx: Double = 32.0,
        val childRegionGapYPx: Double = 32.0,
    )

    data class Layout(
        val columnGapPx: Double = 48.0,
        val compactColumnGapPx: Double = 24.0,
        val groupColumnGapPx: Double = 96.0,
        val rowGapPx: Double = 40.0,
        val compactRowGapPx: Double = 16.0,
    )

    /** Rows beyond [maxVisiblePorts] are counted on a "+N" row instead of drawn. */
    data class Node(
        val minWidthPx: Double = 180.0,
        val charWidthPx: Double = 7.0,
        val paddingXPx: Double = 12.0,
        val titleBarHeightPx: Double = 28.0,
        val subtitleHeightPx: Double = 20.0,
        val portRowHeightPx: Double = 18.0,
        val bottomPaddingPx: Double = 8.0,
        val maxVisiblePorts: Int = 4,
        val handleRadiusPx: Float = 4f,
        val dimmedAlpha: Float = 0.25f,
    )
}

val defaultReaktorGraphStyle = ReaktorGraphStyle()

fun defaultNodeWidth(style: ReaktorGraphStyle): Double = style.node.minWidthPx

/** A card with no port rows. */
fun defaultNodeHeight(style: ReaktorGraphStyle): Double =
    style.node.titleBarHeightPx + style.node.subtitleHeightPx + style.node.bottomPaddingPx

/**
 * Divides by the density scale, so 180 graph pixels at density 2 give 90 dp.
 */
fun Density.dpOf(px: Double): Dp = (px / density).dp
