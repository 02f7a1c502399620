/*
 * Pins the kotlinx JSON shape of the document types: omitted node fields fall back to defaults,
 * port roles are written as lowercase names, and a point without y is rejected.
 */
package dev.branebex.reaktor.flow.graph.document

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

class DocumentJsonTest {
    @Test
    fun omittedFieldsTakeDefaultsAndRolesKeepTheirNames() {
        val node = Json.decodeFromString<DocNode>("""{"id":"a","kind":"screen"}""")
        assertEquals(DocNode("a", "screen", "root", null, DocNodeData("", null, JsonObject(emptyMap())), emptyList()), node)
        val port = DocPort("user", "User", DocPortRole.Provider)
        assertEquals("""{"key":"user","type":"User","role":"provider"}""", Json.encodeToString(port))
        assertEquals(DocPortRole.Consumer, Json.decodeFromString<DocPort>("""{"key":"k","type":"T","role":"consumer"}""").role)
    }

    @Test(expected = SerializationException::class)
    fun pointWithoutYFailsToDecode() {
        // y has no default, so decoding throws SerializationException.
        Json.decodeFromString<DocPoint>("""{"x":1.0}""")
    }
}
