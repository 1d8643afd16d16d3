/*
 * A keypad entry that pairs a number label with an amount and an id.
 */
package com.valbetia.admin.keypad

data class UiEntry(
    val numLabel: String,
    val amount: Int,
    val id: Long
)
