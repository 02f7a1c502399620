// Stand-in for the composeflow canvas library, which no registry serves: only what this project calls.
package dev.branebex.composeflow.compose.interaction

import dev.branebex.composeflow.runtime.ReactFlowState

fun zoomAroundCanvasCenter(state: ReactFlowState, factor: Double, minZoom: Double, maxZoom: Double) =
    state.zoomTo(state.viewport.zoom * factor, state.canvasSize.width / 2.0, state.canvasSize.height / 2.0, minZoom, maxZoom)
