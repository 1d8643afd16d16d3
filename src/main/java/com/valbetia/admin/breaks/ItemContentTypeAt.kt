package com.valbetia.admin.breaks

// Maps a list index to the content type of the item at that index.
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {

    /**
     * index must be within items; List.get throws IndexOutOfBoundsException otherwise.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }

}
