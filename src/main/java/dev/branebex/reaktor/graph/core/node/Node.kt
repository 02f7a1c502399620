/*
 * Models the app graph as nodes that name the keys they provide and consume; the flow test expects
 * the builder to draw an edge from a node providing a key to one consuming it. The subclasses
 * change only the default kind word, and two of them add the links that shape layout: a route's
 * list of nodes it leads to and a container's child graphs.
 */
package dev.branebex.reaktor.graph.core.node

import dev.branebex.reaktor.graph.core.Graph

/**
 * A node of the app graph. [kind] is the word, such as "repository", that picks its card colours;
 * [provides] and [consumes] are the keys it hands out and takes in.
 */
abstract class Node(
    val id: String,
    val name: String,
    val kind: String,
    val provides: List<String>,
    val consumes: List<String>,
)

class BasicNode(
    id: String,
    name: String,
    kind: String = "service",
    provides: List<String> = emptyList(),
    consumes: List<String> = emptyList(),
) : Node(id, name, kind, provides, consumes)

class ControllerNode(
    id: String,
    name: String,
    kind: String = "screen",
    provides: List<String> = emptyList(),
    consumes: List<String> = emptyList(),
) : Node(id, name, kind, provides, consumes)

/** The nodes a route leads to stand beside it in the layout. */
class RouteNode(
    id: String,
    name: String,
    private val attached: List<Node>,
    kind: String = "route",
    provides: List<String> = emptyList(),
    consumes: List<String> = emptyList(),
) : Node(id, name, kind, provides, consumes) {
    /**
     * Returns the list given to the constructor itself, not a copy.
     */
    fun attachedNodes(): List<Node> = attached
}

/** Each child graph is laid out as its own region or summarised by one card. */
class ContainerNode(
    id: String,
    name: String,
    val graphs: List<Graph>,
    kind: String = "container",
    provides: List<String> = emptyList(),
    consumes: List<String> = emptyList(),
) : Node(id, name, kind, provides, consumes)
