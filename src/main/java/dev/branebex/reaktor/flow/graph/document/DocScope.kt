package dev.branebex.reaktor.flow.graph.document

import kotlinx.serialization.Serializable

/**
 * A scope declaration with an optional color.
 */
@Serializable
public data class DocScope(
    val id: String,
    val label: String,
    val color: String? = null,
)
