/*
 * Holds one commission person's settings and a mutable debt amount.
 */
package com.valbetia.admin

data class Commission(
    val commissionId: String,
    val name: String,
    val passwordHint: String,
    val commissionRate: String,
    val breakLimit: String,
    var debtAmount: Long = 0L,
)
