// Stand-in for the composeflow canvas library, which no registry serves: only what this project calls.
package dev.branebex.composeflow.model

/** Drawn by the renderer registered for [type]; without a size it takes the canvas's default. */
data class Node(
    val id: String,
    val type: String,
    val data: Any?,
    val x: Double,
    val y: Double,
    val width: Double? = null,
    val height: Double? = null,
    val handles: List<Handle> = emptyList(),
    val selected: Boolean = false,
)

/** A source handle sits on the node's right side, a target on its left. */
data class Handle(
    val id: String,
    val isSource: Boolean,
    val offsetY: Double,
)

/** Without handles it runs between the middles of the node sides. */
data class Edge(
    val id: String,
    val source: String,
    val target: String,
    val sourceHandle: String? = null,
    val targetHandle: String? = null,
    val type: String = "default",
)

data class NodeChange(
    val id: String,
    val x: Double,
    val y: Double,
)

enum class BackgroundVariant { Dots }
