/*
 * Extends a LazyListScope with one item per ticket message, so a ticket's thread can sit inside a
 * larger lazy list beside other items. Object entries of the JSON array each become a padded,
 * bordered card with rounded corners, showing the message body and an optional timestamp line
 * below it.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONArray

/**
 * A null msgs adds no items and leaves the surrounding list unchanged.
 */
internal fun LazyListScope.ticketMessageList(msgs: JSONArray?) {
    if (msgs != null) {
        // Entries that are not JSON objects are dropped, since optJSONObject returns null for
        // them; an array of [object, 5, object] yields two cards.
        items(
            (0 until msgs.length()).mapNotNull { msgs.optJSONObject(it) }
        ) { message ->
            val reply = message.optString("author_type") == "STAFF"
            // A message counts as a reply when its author_type is STAFF. Replies use
            // PrimaryGhost, others SurfaceAlt.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp)
                    .background(
                        if (reply) PrimaryGhost else SurfaceAlt,
                        RoundedCornerShape(8.dp)
                    )
                    .border(1.dp, BorderColor, RoundedCornerShape(8.dp))
                    .padding(horizontal = 8.dp, vertical = 6.dp)
            ) {
                // Falls back to "-" when the message has no body key.
                Text(
                    message.optString("body", "-"),
                    color = TextPrimary,
                    style = MaterialTheme.typography.bodySmall
                )
                // The timestamp line appears only when createdAt is present and not blank.
                message.optString("createdAt", "")
                    .takeIf { it.isNotBlank() }
                    ?.let {
                        // Shows createdAt exactly as received, with no date parsing or formatting.
                        Text(
                            it,
                            color = TextSecondary,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
            }
        }
    }
}
