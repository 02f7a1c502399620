package dev.branebex.reaktor.graph.core

import dev.branebex.reaktor.graph.core.node.Node

/**
 * One graph of the app: the nodes it holds and the name that labels its region.
 */
class Graph(
    val name: String,
    val nodes: List<Node>,
)
