/*
 * Holds one parsed number, its integer amount and its source text.
 */
package com.valbetia.admin.parser

data class ParsedItem(
    val number: String,
    val amount: Int,
    val originalText: String
)
