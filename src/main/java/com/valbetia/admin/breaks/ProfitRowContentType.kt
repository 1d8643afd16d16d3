/*
 * Turns a per-row content type function into an index-based one by looking up the row at that
 * index, which must be within items.
 */
package com.valbetia.admin.breaks

internal class ProfitRowContentType(
    private val contentType: (Triple<String, Int, Int>) -> Any?,
    private val items: List<Triple<String, Int, Int>>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
