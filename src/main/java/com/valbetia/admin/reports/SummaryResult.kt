/*
 * Bundles sales, commission, payout and net profit-or-loss figures for one winning number.
 */
package com.valbetia.admin.reports

data class SummaryResult(
    val totalSales: Int,
    val commission: Int,
    val netAfterCommission: Int,
    val winningStake: Int,
    val payout: Int,
    val netProfitLoss: Int,
    val isProfit: Boolean,
    val winningNumber: String
)
