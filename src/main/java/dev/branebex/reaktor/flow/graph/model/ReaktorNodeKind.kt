/*
 * Maps each node kind to the title, body and border colours used by cards, legend swatches, the
 * minimap and edge dimming. kindOf matches an app node's kind word against these entry names
 * ignoring case, so renaming an entry changes which kind words map to it and sends the old word to
 * Node.
 */
package dev.branebex.reaktor.flow.graph.model

import androidx.compose.ui.graphics.Color
import dev.branebex.reaktor.flow.graph.model.ReaktorGraphPalette as P

/**
 * One kind per colour trio of [ReaktorGraphPalette]; [Node] is the fallback for an unknown kind
 * word.
 */
enum class ReaktorNodeKind(val title: Color, val body: Color, val border: Color) {
    /**
     * Node is also what render code falls back to when a canvas node carries no Reaktor data.
     */
    Node(P.nodeTitle, P.nodeBody, P.nodeBorder),
    Screen(P.screenTitle, P.screenBody, P.screenBorder),
    Route(P.routeTitle, P.routeBody, P.routeBorder),
    Container(P.containerTitle, P.containerBody, P.containerBorder),
    Service(P.serviceTitle, P.serviceBody, P.serviceBorder),
    Interactor(P.interactorTitle, P.interactorBody, P.interactorBorder),
    Repository(P.repositoryTitle, P.repositoryBody, P.repositoryBorder),
    Actor(P.actorTitle, P.actorBody, P.actorBorder),
    Edge(P.edgeTitle, P.edgeBody, P.edgeBorder),
    Data(P.dataTitle, P.dataBody, P.dataBorder),
    Topic(P.topicTitle, P.topicBody, P.topicBorder),
    Telemetry(P.telemetryTitle, P.telemetryBody, P.telemetryBorder),
    Test(P.testTitle, P.testBody, P.testBorder),
    Release(P.releaseTitle, P.releaseBody, P.releaseBorder),
    Auth(P.authTitle, P.authBody, P.authBorder),
    Infra(P.infraTitle, P.infraBody, P.infraBorder),
    Agent(P.agentTitle, P.agentBody, P.agentBorder),
    Ui(P.uiTitle, P.uiBody, P.uiBorder),
    Action(P.actionTitle, P.actionBody, P.actionBorder),
}
