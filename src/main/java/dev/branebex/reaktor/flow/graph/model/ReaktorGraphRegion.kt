package dev.branebex.reaktor.flow.graph.model

import androidx.compose.ui.graphics.Color

/**
 * The framed area of one laid-out graph, in graph pixels.
 */
data class ReaktorGraphRegion(
    val label: String,
    val subtitle: String?,
    val graphId: String,
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
    val color: Color,
    val depth: Int,
)
