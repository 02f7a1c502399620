/*
 * Holds one fixed set of Compose colors for the graph view: a title, body and border shade for
 * each node category, then single port colors and three region colors. All values are read-only
 * properties of one singleton object, so every reader sees the same colors.
 */
package dev.branebex.reaktor.flow.graph.model

import androidx.compose.ui.graphics.Color

object ReaktorGraphPalette {
    /**
     * Each literal is packed ARGB, and the leading FF gives full alpha.
     */
    val screenTitle = Color(0xFF0D3320)
    val screenBody = Color(0xFF0A2E1C)
    val screenBorder = Color(0xFF1A5C38)
    val routeTitle = Color(0xFF0C1F3D)
    val routeBody = Color(0xFF0A1A33)
    val routeBorder = Color(0xFF1A3A6B)
    val containerTitle = Color(0xFF1F0F3D)
    val containerBody = Color(0xFF1A0C33)
    val containerBorder = Color(0xFF3B1F6E)
    val serviceTitle = Color(0xFF3D1F0C)
    val serviceBody = Color(0xFF331A0A)
    val serviceBorder = Color(0xFF6E3B1F)
    val nodeTitle = Color(0xFF1A1E26)
    val nodeBody = Color(0xFF141820)
    val nodeBorder = Color(0xFF2D3A4F)
    val interactorTitle = Color(0xFF2A1B4D)
    val interactorBody = Color(0xFF1F1438)
    val interactorBorder = Color(0xFF5A3DA8)
    val repositoryTitle = Color(0xFF3D2A0C)
    val repositoryBody = Color(0xFF332208)
    val repositoryBorder = Color(0xFFB07A2A)
    val actorTitle = Color(0xFF073039)
    val actorBody = Color(0xFF062830)
    val actorBorder = Color(0xFF1A8AA8)
    /**
     * The edge title and body copy the actor values but are separate vals, so changing one pair
     * leaves the other unchanged.
     */
    val edgeTitle = Color(0xFF073039)
    val edgeBody = Color(0xFF062830)
    val edgeBorder = Color(0xFF36C4D4)
    /**
     * The data title and body repeat the repository values.
     */
    val dataTitle = Color(0xFF3D2A0C)
    val dataBody = Color(0xFF332208)
    val dataBorder = Color(0xFFE0A04A)
    val topicTitle = Color(0xFF3A1142)
    val topicBody = Color(0xFF2E0E36)
    val topicBorder = Color(0xFFC084FC)
    val telemetryTitle = Color(0xFF3D2A40)
    val telemetryBody = Color(0xFF2F2032)
    val telemetryBorder = Color(0xFFA075F0)
    val testTitle = Color(0xFF143324)
    val testBody = Color(0xFF0E2A1B)
    val testBorder = Color(0xFF3FBF78)
    val releaseTitle = Color(0xFF0E2A57)
    val releaseBody = Color(0xFF0A2347)
    val releaseBorder = Color(0xFF5891FF)
    val authTitle = Color(0xFF3A0E2B)
    val authBody = Color(0xFF2E0B22)
    val authBorder = Color(0xFFF472B6)
    val infraTitle = Color(0xFF222831)
    val infraBody = Color(0xFF1B2028)
    val infraBorder = Color(0xFF94A3B8)
    val agentTitle = Color(0xFF073D3F)
    val agentBody = Color(0xFF062E30)
    val agentBorder = Color(0xFF67E8F9)
    /**
     * The ui title and body repeat the screen values, and uiBorder matches testBorder.
     */
    val uiTitle = Color(0xFF0D3320)
    val uiBody = Color(0xFF0A2E1C)
    val uiBorder = Color(0xFF3FBF78)
    /**
     * The action title and body repeat the interactor values, and actionBorder equals
     * telemetryBorder.
     */
    val actionTitle = Color(0xFF2A1B4D)
    val actionBody = Color(0xFF1F1438)
    val actionBorder = Color(0xFFA075F0)
    /**
     * Port colors are single values rather than title, body and border triples.
     */
    val disconnectedPort = Color(0xFF6B7588)
    val attachmentPort = Color(0xFF6366F1)
    val navigationPort = Color(0xFF3B82F6)
    val dataPort = Color(0xFF8B5CF6)
    val containmentPort = Color(0xFFA78BFA)
    /**
     * nestedRegion equals testBorder and deepRegion equals telemetryBorder.
     */
    val rootRegion = Color(0xFF4B7BFF)
    val nestedRegion = Color(0xFF3FBF78)
    val deepRegion = Color(0xFFA075F0)
}
