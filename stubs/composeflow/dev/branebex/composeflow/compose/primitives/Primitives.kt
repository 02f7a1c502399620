// Stand-in for the composeflow canvas library, which no registry serves: only what this project calls.
package dev.branebex.composeflow.compose.primitives

import androidx.compose.ui.graphics.Color
import dev.branebex.composeflow.model.Node

/** What a node renderer is handed. */
data class NodeProps(val node: Node, val selected: Boolean)

enum class EdgePathStyle { Bezier }

data class NodeStyle(val alpha: Float = 1f)

data class EdgeStyle(val color: Color, val width: Float, val alpha: Float = 1f)

data class HandleStyle(val color: Color, val radius: Float)
