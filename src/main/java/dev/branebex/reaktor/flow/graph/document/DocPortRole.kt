package dev.branebex.reaktor.flow.graph.document

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Whether a port provides a value or consumes one.
 */
@Serializable
public enum class DocPortRole {
    /**
     * Encoded as "provider"; renaming the constant leaves the serialized name unchanged.
     */
    @SerialName("provider")
    Provider,

    /**
     * Encoded as "consumer", also independent of the constant's name.
     */
    @SerialName("consumer")
    Consumer,
}
