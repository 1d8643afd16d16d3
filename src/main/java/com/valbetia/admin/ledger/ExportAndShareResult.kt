package com.valbetia.admin.ledger

import android.content.Context
import android.content.Intent

/**
 * Sends the payout list, one "number - amount" line each, and its total as plain text through the
 * system share sheet.
 */
fun exportAndShareResult(context: Context, list: List<Pair<String, Int>>, total: Int) {
    val text = (list.map { "${it.first} - ${it.second}" } + "စုစုပေါင်း: $total").joinToString("\n")
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(intent, "Share Payout List"))
}
