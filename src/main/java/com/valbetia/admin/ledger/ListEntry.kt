package com.valbetia.admin.ledger

/**
 * Each item pairs a number with an amount; allLists sets totalAmount to the sum of those
 * amounts.
 */
data class ListEntry(
    val customerId: String,
    val customerName: String, 
    val date: String,
    val time: String,
    val totalAmount: Int,
    val items: List<Pair<String, Int>>
)
