package com.valbetia.admin.parser

/**
 * invalidLines and successfulLines are untyped, and total is stored as given rather than counted
 * here.
 */
data class ParseResult(
    val successfulItems: List<ParsedItem>,
    val invalidLines: List<Any>,
    val successfulLines: List<Any>,
    val total: Int
)
