/*
 * Serializable record linking a source string to a target string, with a kind and optional ports
 * and label.
 */
package dev.branebex.reaktor.flow.graph.document

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so decoded input may omit them.
 */
@Serializable
data class DocEdge(
    val id: String,
    val from: String,
    val to: String,
    val kind: String,
    val fromPort: String? = null,
    val toPort: String? = null,
    val label: String? = null,
)
