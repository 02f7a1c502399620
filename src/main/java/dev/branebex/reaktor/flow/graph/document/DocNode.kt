/*
 * Describes one graph document node as a serializable record.
 */
package dev.branebex.reaktor.flow.graph.document

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent when decoding, so scopeId then becomes "root" and ports stays
 * empty.
 */
@Serializable
data class DocNode(
    val id: String,
    val kind: String,
    val scopeId: String = "root",
    val position: DocPoint? = null,
    val data: DocNodeData = DocNodeData(),
    val ports: List<DocPort> = emptyList(),
)
