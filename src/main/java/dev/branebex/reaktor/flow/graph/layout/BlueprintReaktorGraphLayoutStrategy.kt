/*
 * Places one graph's nodes into a rectangular region and records it on the shared
 * ReaktorFlowBuilder. Plain nodes fill a grid of service columns. Route nodes form blocks to the
 * right, each with its attached nodes stacked beside it, and controllers no route claims go below
 * those blocks. Container nodes follow underneath, each with its child graphs laid out to its
 * right, either recursively through builder.layoutGraph or as a summary. Every placement goes
 * through placeLayout, and the final bounds become a ReaktorGraphRegion whose color follows the
 * nesting depth.
 */
package dev.branebex.reaktor.flow.graph.layout

import dev.branebex.reaktor.flow.graph.adapter.GraphNodeLayout
import dev.branebex.reaktor.flow.graph.adapter.ReaktorFlowBuilder
import dev.branebex.reaktor.flow.graph.adapter.graphLabel
import dev.branebex.reaktor.flow.graph.adapter.measureNodeWidth
import dev.branebex.reaktor.flow.graph.adapter.regionColorForDepth
import dev.branebex.reaktor.flow.graph.model.ReaktorGraphRegion
import dev.branebex.reaktor.graph.core.Graph
import dev.branebex.reaktor.graph.core.node.ContainerNode
import dev.branebex.reaktor.graph.core.node.ControllerNode
import dev.branebex.reaktor.graph.core.node.Node
import dev.branebex.reaktor.graph.core.node.RouteNode
import kotlin.math.max

object BlueprintReaktorGraphLayoutStrategy : ReaktorGraphLayoutStrategy {
    override fun layout(
        builder: ReaktorFlowBuilder,
        graph: Graph,
        originX: Double,
        originY: Double,
        depth: Int,
        graphId: String,
    ): LayoutBounds {
        // Stores the graph under its id so the builder can look it up later by the same id that
        // placeLayout records for each node.
        builder.graphs[graphId] = graph

        val singleNodes = mutableListOf<Node>()
        val routeNodes = mutableListOf<RouteNode>()
        val controllerNodes = mutableListOf<Node>()
        val containerNodes = mutableListOf<Node>()
        // A when takes its first matching branch, so a node that matches more than one type lands
        // in the earliest list: containers, then routes, then controllers.
        graph.nodes.forEach { node ->
            when (node) {
                is ContainerNode -> containerNodes += node
                is RouteNode -> routeNodes += node
                is ControllerNode -> controllerNodes += node
                else -> singleNodes += node
            }
        }

        val style = builder.style
        val currentLayouts = mutableListOf<GraphNodeLayout>()
        val startX = originX + style.region.contentPaddingXPx
        val startY = originY + style.region.contentPaddingTopPx
        var currentY = startY
        var maxRight = startX
        var maxBottom = currentY

        // Nodes reachable from each route that live directly in this graph (containers excluded)
        val routeChildrenMap = routeNodes.associateWith { routeNode ->
            routeNode.attachedNodes()
                .mapNotNull { it as? Node }
                .filter { it in graph.nodes && it !is ContainerNode }
        }
        // Any controller reached from some route is drawn beside that route, so only controllers
        // outside this set are laid out as orphans further down.
        val attachedControllers = routeChildrenMap.values.flatten().toSet()
        val unattachedControllerNodes = controllerNodes.filterNot { it in attachedControllers }
        val attachedControllerList = routeChildrenMap.values.flatten()
        val allControllerNodes = attachedControllerList + unattachedControllerNodes
        // All service cells share the widest measured width so the grid columns line up; with no
        // services the style minimum is used.
        val serviceWidth = singleNodes.maxOfOrNull { node -> measureNodeWidth(node, style) } ?: style.node.minWidthPx
        val serviceColumns = preferredServiceColumns(singleNodes.size)
        val serviceColumnGap = style.layout.compactColumnGapPx
        // For example, 5 services give 2 columns, so with width 120 and gap 16 the area is 120*2 +
        // 16 = 256.
        val servicesAreaWidth = if (singleNodes.isEmpty()) 0.0 else (serviceWidth * serviceColumns) + (serviceColumnGap * (serviceColumns - 1))
        var serviceLaneBottom = startY
        if (singleNodes.isNotEmpty()) {
            // Each row starts at the running lane bottom, and the next row begins rowGapPx below
            // the tallest node of the row before it.
            singleNodes.chunked(serviceColumns).forEach { rowNodes ->
                var rowBottom = serviceLaneBottom
                rowNodes.forEachIndexed { column, node ->
                    val x = startX + column * (serviceWidth + serviceColumnGap)
                    val layout = builder.createLayout(node, graph, x, serviceLaneBottom, serviceWidth)
                    placeLayout(builder, graphId, currentLayouts, layout)
                    rowBottom = max(rowBottom, layout.y + layout.height)
                    maxRight = max(maxRight, layout.x + layout.width)
                    maxBottom = max(maxBottom, layout.y + layout.height)
                }
                serviceLaneBottom = rowBottom + style.layout.rowGapPx
            }
        }

        // Routes start to the right of the service area plus a group gap, or at the content start
        // when there are no services.
        val routeColumnX = startX + if (singleNodes.isEmpty()) 0.0 else servicesAreaWidth + style.layout.groupColumnGapPx
        val routeWidth = routeNodes.maxOfOrNull { node -> measureNodeWidth(node, style) } ?: style.node.minWidthPx
        val controllerWidth = allControllerNodes.maxOfOrNull { node -> measureNodeWidth(node, style) } ?: style.node.minWidthPx
        val controllerColumnX = routeColumnX + routeWidth + style.layout.columnGapPx
        if (singleNodes.isNotEmpty()) {
            // Widens the extent to the route column even if no routes follow, so the region still
            // covers the gap after the services.
            maxRight = max(maxRight, routeColumnX)
        }

        val routeBlockColumns = preferredRouteBlockColumns(routeNodes.size)
        // A block is a route plus, if any controllers exist, a controller column; blocks in a row
        // are spaced by this full width so attached controllers never overlap the next block.
        val maxRouteBlockWidth = routeWidth + if (allControllerNodes.isEmpty()) 0.0 else style.layout.columnGapPx + controllerWidth
        // Routes begin at the same top as the services, so the two groups sit side by side rather
        // than stacked.
        var routeColumnY = currentY
        routeNodes.chunked(routeBlockColumns).forEach { rowRoutes ->
            var rowBottom = routeColumnY
            rowRoutes.forEachIndexed { column, routeNode ->
                val blockX = routeColumnX + column * (maxRouteBlockWidth + style.layout.compactColumnGapPx)
                var blockY = routeColumnY
                val routeLayout = builder.createLayout(routeNode, graph, blockX, blockY, routeWidth)
                placeLayout(builder, graphId, currentLayouts, routeLayout)
                var blockBottom = routeLayout.y + routeLayout.height
                var blockRight = routeLayout.x + routeLayout.width

                // Attached nodes stack beside the route, starting level with it
                routeChildrenMap.getValue(routeNode).forEach { controllerNode ->
                    val controllerX = blockX + routeWidth + style.layout.columnGapPx
                    val controllerLayout = builder.createLayout(controllerNode, graph, controllerX, blockY, controllerWidth)
                    placeLayout(builder, graphId, currentLayouts, controllerLayout)
                    // Each attached node is placed compactRowGapPx below the previous one, with
                    // the first level with the route.
                    blockY = controllerLayout.y + controllerLayout.height + style.layout.compactRowGapPx
                    blockBottom = max(blockBottom, controllerLayout.y + controllerLayout.height)
                    blockRight = max(blockRight, controllerLayout.x + controllerLayout.width)
                }

                rowBottom = max(rowBottom, blockBottom)
                maxRight = max(maxRight, blockRight)
                maxBottom = max(maxBottom, blockBottom)
            }
            // The next row of blocks starts rowGapPx below the tallest block in this row, so block
            // heights can differ.
            routeColumnY = rowBottom + style.layout.rowGapPx
        }

        if (unattachedControllerNodes.isNotEmpty()) {
            val blockColumns = preferredControllerBlockColumns(unattachedControllerNodes.size)
            // Orphan controllers start below the last route row; with no routes, routeColumnY is
            // still startY and they start at the top.
            var orphanBlocksY = max(currentY, routeColumnY)
            unattachedControllerNodes.chunked(blockColumns).forEach { rowControllers ->
                var rowBottom = orphanBlocksY
                rowControllers.forEachIndexed { column, controllerNode ->
                    val x = controllerColumnX + column * (controllerWidth + style.layout.compactColumnGapPx)
                    val layout = builder.createLayout(controllerNode, graph, x, orphanBlocksY, controllerWidth)
                    placeLayout(builder, graphId, currentLayouts, layout)
                    rowBottom = max(rowBottom, layout.y + layout.height)
                    maxRight = max(maxRight, layout.x + layout.width)
                    maxBottom = max(maxBottom, layout.y + layout.height)
                }
                orphanBlocksY = rowBottom + style.layout.rowGapPx
            }
        }

        // These track child-graph regions separately from maxRight and maxBottom, which only cover
        // nodes placed in this graph.
        var stackRight = maxRight
        var stackBottom = maxBottom
        if (containerNodes.isNotEmpty()) {
            // serviceLaneBottom already includes a trailing rowGapPx, so containers begin below
            // whichever is lower: the placed nodes or that padded service lane.
            val containerStartY = max(maxBottom, serviceLaneBottom)
            // When nothing was placed above, containers start at the content top with no extra
            // gap.
            if (currentLayouts.isNotEmpty()) {
                currentY = containerStartY + style.layout.compactRowGapPx
            } else {
                currentY = startY
            }

            containerNodes.forEachIndexed { containerIndex, containerNode ->
                val containerLayout = builder.createLayout(containerNode, graph, startX, currentY, max(serviceWidth, measureNodeWidth(containerNode, style)))
                placeLayout(builder, graphId, currentLayouts, containerLayout)
                maxRight = max(maxRight, containerLayout.x + containerLayout.width)
                maxBottom = max(maxBottom, containerLayout.y + containerLayout.height)

                // Because the graph list is non-empty here, preferredChildGraphColumns returns at
                // least 1, so the modulo below never divides by zero.
                if (containerNode is ContainerNode && containerNode.graphs.isNotEmpty()) {
                    val childStartX = containerLayout.x + containerLayout.width + style.layout.groupColumnGapPx
                    var childX = childStartX
                    var childY = currentY
                    var childRowBottom = currentY
                    val childColumns = preferredChildGraphColumns(containerNode.graphs.size)

                    containerNode.graphs.forEachIndexed { index, childGraph ->
                        if (index > 0 && index % childColumns == 0) {
                            childX = childStartX
                            childY = childRowBottom + style.region.childRegionGapYPx + style.region.boundsInsetTopPx
                        }
                        // Child ids build a path of container index and child index under the
                        // parent id, so each nested region gets its own key.
                        val childGraphId = "$graphId/$containerIndex/$index"
                        // Both branches return the bounds the child occupies, so the placement
                        // below works the same for expanded and summarized children.
                        val childBounds = if (builder.shouldExpand(childGraphId)) {
                            builder.layoutGraph(childGraph, childX, childY, depth + 1, childGraphId)
                        } else {
                            builder.addScopeSummary(childGraph, childGraphId, childX, childY, depth + 1)
                        }
                        childX = childBounds.right + style.region.childRegionGapXPx
                        childRowBottom = max(childRowBottom, childBounds.bottom)
                        stackRight = max(stackRight, childBounds.right)
                        stackBottom = max(stackBottom, childBounds.bottom)
                    }

                    // The next container starts below the taller of this container node and its
                    // row of child graphs.
                    currentY = max(containerLayout.y + containerLayout.height, childRowBottom) + style.layout.compactRowGapPx
                } else {
                    currentY += containerLayout.height + style.layout.rowGapPx
                }
                maxBottom = max(maxBottom, currentY)
            }
        }
        // Folds in every node placed in this graph, containers included; with no nodes at all the
        // extent collapses to the content start.
        stackRight = max(stackRight, currentLayouts.maxOfOrNull { it.x + it.width } ?: startX)
        stackBottom = max(stackBottom, currentLayouts.maxOfOrNull { it.y + it.height } ?: startY)

        // The region reaches the inset beyond the origin on the left and top, and padding plus
        // inset beyond the content on the right and bottom.
        val bounds = LayoutBounds(
            left = originX - style.region.boundsInsetXPx,
            top = originY - style.region.boundsInsetTopPx,
            right = stackRight + style.region.contentPaddingXPx + style.region.boundsInsetXPx,
            bottom = stackBottom + style.region.contentPaddingBottomPx + style.region.boundsInsetBottomPx,
        )
        // The region is labeled from the graph, and its color is chosen by nesting depth.
        builder.regions += ReaktorGraphRegion(
            label = graphLabel(graph),
            subtitle = null,
            graphId = graphId,
            x = bounds.left,
            y = bounds.top,
            width = bounds.width,
            height = bounds.height,
            color = regionColorForDepth(depth),
            depth = depth,
        )
        return bounds
    }

    /**
     * One or two children each get their own column; for example, 7 children give 3 columns and 12
     * give 4.
     */
    private fun preferredChildGraphColumns(childGraphCount: Int): Int = when {
        childGraphCount <= 2 -> childGraphCount
        childGraphCount <= 9 -> 3
        else -> 4
    }

    /**
     * For example, 2 services stay in one column, 6 use 2 columns and 9 or more use 3.
     */
    private fun preferredServiceColumns(serviceCount: Int): Int = when {
        serviceCount <= 2 -> 1
        serviceCount <= 8 -> 2
        else -> 3
    }

    /**
     * Route blocks stay in one column up to 2, then widen to 2, 3 and 4 columns at the thresholds
     * 16 and 28.
     */
    private fun preferredRouteBlockColumns(routeCount: Int): Int = when {
        routeCount <= 2 -> 1
        routeCount <= 16 -> 2
        routeCount <= 28 -> 3
        else -> 4
    }

    /**
     * Orphan controllers widen from 1 to 4 columns at the thresholds 2, 12 and 20.
     */
    private fun preferredControllerBlockColumns(controllerCount: Int): Int = when {
        controllerCount <= 2 -> 1
        controllerCount <= 12 -> 2
        controllerCount <= 20 -> 3
        else -> 4
    }

    /**
     * Registers a placed node in the builder's layout and graph-id maps, both keyed by its graph
     * node, and appends it to the local list used to compute this region's extent.
     */
    private fun placeLayout(
        builder: ReaktorFlowBuilder,
        graphId: String,
        currentLayouts: MutableList<GraphNodeLayout>,
        layout: GraphNodeLayout,
    ) {
        builder.layouts[layout.graphNode] = layout
        builder.graphIdsByNode[layout.graphNode] = graphId
        currentLayouts += layout
    }
}
