/*
 * Immutable data class describing one graph node: its id, title, optional subtitle, graph label,
 * root flag, provider and consumer counts and port lists, separate hidden-port counts, and kind,
 * with the scope-summary flag defaulting to false.
 */
package dev.branebex.reaktor.flow.graph.model

data class ReaktorGraphNodeData(
    val nodeId: String,
    val title: String,
    val subtitle: String?,
    val graphLabel: String,
    val isRootNode: Boolean,
    val providerCount: Int,
    val consumerCount: Int,
    val providerPorts: List<ReaktorPortData>,
    val consumerPorts: List<ReaktorPortData>,
    val hiddenProviderCount: Int,
    val hiddenConsumerCount: Int,
    val kind: ReaktorNodeKind,
    val isScopeSummary: Boolean = false,
)
