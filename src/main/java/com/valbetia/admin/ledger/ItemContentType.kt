/*
 * Maps a list index to contentType applied to that item; an index outside items throws.
 */
package com.valbetia.admin.ledger

internal fun ItemContentType(
    contentType: (Any) -> Any?,
    items: List<Pair<String, Int>>
): (Int) -> Any? = { index ->
    contentType(items[index])
}
