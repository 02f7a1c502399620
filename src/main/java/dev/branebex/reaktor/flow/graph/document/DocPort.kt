package dev.branebex.reaktor.flow.graph.document

import kotlinx.serialization.Serializable

/**
 * Declares a port (named typed data channel).
 */
@Serializable
public data class DocPort(
    val key: String,
    val type: String,
    val role: DocPortRole,
)
