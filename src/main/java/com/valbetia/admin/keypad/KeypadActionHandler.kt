/*
 * Turns keypad action strings into edits of shared Compose state, such as clearing, deleting,
 * toggling reverse, inserting a slash and moving focus between the number and amount fields. Only
 * OK goes beyond the keypad: it renders the input as one CopyLogic line, parses it, and sends the
 * resulting pairs to CloseNumberStore.resolveEntries, whose result reaches a
 * ResolveTopEntriesAction through ResolvedListForwarder.
 */
package com.valbetia.admin.keypad

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.valbetia.admin.parser.CopyLogic
import com.valbetia.admin.store.CloseNumberStore

/**
 * Handles the keypad's action keys (delete, reverse, slash, enter, OK).
 */
class KeypadActionHandler(
    private val ctx: Context,
    private val activeField: MutableState<ActiveField>,
    private val numberInput: MutableState<String>,
    private val editingReverse: MutableState<Boolean>,
    private val reverseAmountDigits: MutableState<String>,
    private val amountDigits: MutableState<String>,
    private val isReverse: MutableState<Boolean>,
    private val selectedKeyword: MutableState<String?>,
    private val amountUseSlash: MutableState<Boolean>,
    private val displayEntries: SnapshotStateList<UiEntry>,
    private val totalAmount: MutableState<Int>,
    private val newAmountExpected: MutableState<Boolean>
) : (String) -> Unit {

    override operator fun invoke(action: String) {
        when (action) {
            "DELETE_ALL" -> {
                // DELETE_ALL resets every input field and flag and refocuses Number, but leaves
                // displayEntries and totalAmount untouched.
                numberInput.value = ""
                amountDigits.value = ""
                reverseAmountDigits.value = ""
                isReverse.value = false
                selectedKeyword.value = null
                activeField.value = ActiveField.Number
                editingReverse.value = false
                amountUseSlash.value = false
            }
            "/" -> {
                if (activeField.value == ActiveField.Amount) {
                    // In Amount, the slash starts a second amount: later DELETE targets
                    // reverseAmountDigits, and OK builds the 'number amountRreverse' form.
                    amountUseSlash.value = true
                    isReverse.value = true
                    editingReverse.value = true
                } else if (activeField.value == ActiveField.Number && selectedKeyword.value == "အကပ်" && numberInput.value.isNotEmpty() && numberInput.value.last() != '/') {
                    // Never adds the separator to an empty number or twice in a row, so '12'
                    // becomes '12/' but '12/' stays.
                    numberInput.value = numberInput.value + "/"
                }
            }
            "R" -> {
                isReverse.value = !isReverse.value
                // Turning reverse on drops the keyword, because expandToEntries only builds the R
                // form when no keyword is set.
                if (isReverse.value) selectedKeyword.value = null
                if (activeField.value == ActiveField.Number && numberInput.value.isNotEmpty()) {
                    activeField.value = ActiveField.Amount
                }
                // Clearing the slash flag stops the split-amount form from taking precedence over
                // the plain reverse form.
                amountUseSlash.value = false
            }
            "OK" -> {
                // Empty or non-numeric digit strings count as 0 rather than failing.
                val amt = amountDigits.value.toIntOrNull() ?: 0
                val rAmt = reverseAmountDigits.value.toIntOrNull() ?: 0
                val expanded = expandToEntries(numberInput.value, selectedKeyword.value, amt, rAmt, isReverse.value, amountUseSlash.value)
                if (expanded.isNotEmpty()) {
                    val afterClose = ResolveTopEntriesAction(ctx, displayEntries, totalAmount, numberInput, newAmountExpected, reverseAmountDigits, isReverse, activeField, selectedKeyword, editingReverse, amountUseSlash)
                    val entries = expanded.map { CloseNumberStore.Entry(it.first, it.second.toInt()) }
                    CloseNumberStore.resolveEntries(ctx, entries, ResolvedListForwarder(afterClose))
                }
            }
            "ENTER" -> {
                val nextKeywords = setOf("အကပ်", "ခွေ", "ခွေပူး", "စုံရှေ့ကပ်", "စုံနောက်ကပ်", "စုံရှေ့နောက်", "မရှေ့ကပ်", "မနောက်ကပ်", "မရှေ့နောက်")
                // ENTER only advances to Amount for these keywords and only once a number has been
                // typed; otherwise it does nothing.
                if (activeField.value == ActiveField.Number && selectedKeyword.value in nextKeywords && numberInput.value.isNotEmpty()) {
                    activeField.value = ActiveField.Amount
                }
            }
            "DELETE" -> {
                // Removes one character from the field being edited; in Amount, editingReverse
                // picks which digit string, and empty strings are left alone.
                if (activeField.value == ActiveField.Number) {
                    if (numberInput.value.isNotEmpty()) numberInput.value = numberInput.value.dropLast(1)
                } else {
                    if (editingReverse.value) {
                        if (reverseAmountDigits.value.isNotEmpty()) reverseAmountDigits.value = reverseAmountDigits.value.dropLast(1)
                    } else {
                        if (amountDigits.value.isNotEmpty()) amountDigits.value = amountDigits.value.dropLast(1)
                    }
                }
            }
        }
    }

    /**
     * Writes the input as one CopyLogic line ("12 500", "12R500", "12 500R300", "2 ထိပ် 500",
     * "1/23 500", "ပါဝါ 500") and expands it there, so keypad and paste follow one rule set.
     */
    private fun expandToEntries(number: String, keyword: String?, amount: Int, reverseAmount: Int, isReverse: Boolean, useSlash: Boolean): List<Pair<String, Int>> {
        // Branch order decides the form: with number '12', amount 500 and reverse 300, the slash
        // gives '12 500R300' and reverse alone gives '12R500'; a slash inside the number drops the
        // keyword, e.g. '1/23 500'.
        val line = when {
            keyword == null && useSlash -> "$number ${amount}R$reverseAmount"
            keyword == null && isReverse -> "${number}R$amount"
            keyword == null || '/' in number -> "$number $amount"
            number.isEmpty() -> "$keyword $amount"
            else -> "$number $keyword $amount"
        }
        // Only successfully parsed items are kept; parts of the line that fail to parse are
        // dropped without notice.
        return CopyLogic.parse(line).successfulItems.map { it.number to it.amount }
    }
}
