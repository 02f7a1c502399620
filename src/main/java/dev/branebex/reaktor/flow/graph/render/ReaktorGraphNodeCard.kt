/*
 * Draws one node card inside the canvas's node box from the ReaktorGraphNodeData the builder
 * attached. From top to bottom the card shows a title bar, a subtitle line, one row per pair of
 * consumer and provider ports, and an optional "+N" row for hidden ports. Each part's height comes
 * from the same style values the builder used for card height and handle positions, so changing a
 * row height here alone would misalign the handles.
 */
package dev.branebex.reaktor.flow.graph.render

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.branebex.composeflow.compose.primitives.NodeProps
import dev.branebex.reaktor.flow.graph.model.ReaktorGraphNodeData
import dev.branebex.reaktor.flow.graph.model.ReaktorGraphPalette
import dev.branebex.reaktor.flow.graph.model.ReaktorPortData
import dev.branebex.reaktor.flow.graph.style.ReaktorGraphStyle
import dev.branebex.reaktor.flow.graph.style.dpOf

private val textColor = Color(0xFFE6EAF2)
private val mutedColor = Color(0xFF9AA4B5)

/**
 * A node's card in its kind's colours. Row heights come from the style, so the handles the
 * builder placed line up with the port rows. A summary of a collapsed graph gets round corners
 * and a doubled border; the selected card a white one.
 */
@Composable
fun BoxScope.ReaktorGraphNodeCard(props: NodeProps, style: ReaktorGraphStyle) {
    // Nodes without Reaktor data draw nothing.
    val data = props.node.data as? ReaktorGraphNodeData ?: return
    val density = LocalDensity.current
    val kind = data.kind
    val shape = RoundedCornerShape(if (data.isScopeSummary) 14.dp else 4.dp)
    val border = if (props.selected) Color.White else kind.border
    Column(
        Modifier.matchParentSize().clip(shape).background(kind.body)
            .border(if (props.selected || data.isScopeSummary) 3.dp else 1.dp, border, shape),
    ) {
        Box(Modifier.fillMaxWidth().height(density.dpOf(style.node.titleBarHeightPx)).background(kind.title), Alignment.CenterStart) {
            CardText(data.title, textColor, Modifier.padding(horizontal = 10.dp), bold = true)
        }
        // Nodes of nested graphs add their graph's name, for example "repository · Shop app". Root
        // nodes and summaries show the subtitle alone; a summary of a seven-node graph reads "7
        // nodes, collapsed".
        val subtitle = if (data.isRootNode || data.isScopeSummary) data.subtitle else "${data.subtitle} · ${data.graphLabel}"
        Box(Modifier.fillMaxWidth().height(density.dpOf(style.node.subtitleHeightPx)), Alignment.CenterStart) {
            CardText(subtitle.orEmpty(), mutedColor, Modifier.padding(horizontal = 10.dp))
        }
        // Consumers and providers share rows, so the longer list sets the count and the shorter
        // side's extra rows are blank. This matches the row count the builder used for height.
        val rows = maxOf(data.consumerPorts.size, data.providerPorts.size)
        for (row in 0 until rows) {
            PortRow(data.consumerPorts.getOrNull(row), data.providerPorts.getOrNull(row), style)
        }
        if (data.hiddenConsumerCount + data.hiddenProviderCount > 0) {
            // Marked connected so the "+N" text draws in the normal text colour rather than the
            // muted one.
            PortRow(hiddenPort(data.hiddenConsumerCount), hiddenPort(data.hiddenProviderCount), style)
        }
    }
}

private fun hiddenPort(count: Int) = if (count > 0) ReaktorPortData("+$count", connected = true) else null

@Composable
private fun PortRow(consumer: ReaktorPortData?, provider: ReaktorPortData?, style: ReaktorGraphStyle) {
    // The row height is the same portRowHeightPx the builder stepped its handles by.
    Row(
        Modifier.fillMaxWidth().height(LocalDensity.current.dpOf(style.node.portRowHeightPx)).padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted box pushes the provider key to the right edge, opposite its out handle,
        // while the consumer key stays on the left by its in handle.
        Box(Modifier.weight(1f)) { consumer?.let { CardText(it.key, portColor(it)) } }
        provider?.let { CardText(it.key, portColor(it)) }
    }
}

private fun portColor(port: ReaktorPortData) = if (port.connected) textColor else ReaktorGraphPalette.disconnectedPort

@Composable
private fun CardText(text: String, color: Color, modifier: Modifier = Modifier, bold: Boolean = false) {
    BasicText(
        text,
        modifier,
        style = TextStyle(color = color, fontSize = 11.sp, fontWeight = if (bold) FontWeight.SemiBold else null),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
