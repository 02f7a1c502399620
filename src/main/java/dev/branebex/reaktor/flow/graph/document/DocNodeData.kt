/*
 * Serializable document node payload holding a title, optional content and a JSON metadata object.
 */
package dev.branebex.reaktor.flow.graph.document

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every field has a default, so decoding tolerates missing keys.
 */
@Serializable
data class DocNodeData(
    val title: String = "",
    val content: String? = null,
    val meta: JsonObject = JsonObject(emptyMap()),
)
