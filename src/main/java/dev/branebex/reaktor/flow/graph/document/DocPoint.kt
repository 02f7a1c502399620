/*
 * Serializable point with double-precision x and y coordinates, both required when decoding.
 */
package dev.branebex.reaktor.flow.graph.document

import kotlinx.serialization.Serializable

@Serializable
data class DocPoint(val x: Double, val y: Double)
