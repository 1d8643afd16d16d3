package com.valbetia.admin.parser

/**
 * total is stored as given rather than counted here.
 */
data class ParseResult(
    val successfulItems: List<ParsedItem>,
    val invalidLines: List<String>,
    val successfulLines: List<String>,
    val total: Int
)
