/*
 * Routes each keypad digit into either the number text or the amount text, depending on which
 * field is active, and moves focus from number to amount once the number is complete. How many
 * digits complete a number depends on the selected keyword: one for the first set, any count for
 * the second, and two otherwise. Amount digits go to the reverse amount while reverse editing is
 * on, and to the main amount otherwise.
 */
package com.valbetia.admin.keypad

import androidx.compose.runtime.MutableState

class DigitInputHandler(
    private val activeFieldState: MutableState<ActiveField>,
    private val selectedKeywordState: MutableState<String?>,
    private val numberInputState: MutableState<String>,
    private val newAmountExpectedState: MutableState<Boolean>,
    private val amountDigitsState: MutableState<String>,
    private val editingReverseState: MutableState<Boolean>,
    private val reverseAmountDigitsState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(d: String) {
        when (activeFieldState.value) {
            ActiveField.Number -> {
                // Keywords taking a single digit, and keywords taking any number of digits
                val oneDigitKeywords = setOf("ထိပ်", "နောက်", "စုံရှေ့ကပ်", "စုံနောက်ကပ်", "စုံရှေ့နောက်", "မရှေ့ကပ်", "မနောက်ကပ်", "မရှေ့နောက်", "ဘရိတ်", "အပါ")
                val multiDigitsKeywords = setOf("ခွေ", "ခွေပူး", "အကပ်")
                // With a one-digit keyword the number always ends up as exactly d and focus moves
                // to Amount: an empty number gets d appended, and a filled one is replaced by it.
                if (selectedKeywordState.value != null && oneDigitKeywords.contains(selectedKeywordState.value)) {
                    if (numberInputState.value.length < 1) {
                        numberInputState.value = numberInputState.value + d
                        if (numberInputState.value.length >= 1) activeFieldState.value = ActiveField.Amount
                    } else {
                        numberInputState.value = d
                        activeFieldState.value = ActiveField.Amount
                    }
                } else {
                    // Digits are appended without limit and focus stays on Number.
                    if (selectedKeywordState.value != null && multiDigitsKeywords.contains(selectedKeywordState.value)) {
                        numberInputState.value = numberInputState.value + d
                    } else {
                        // With no listed keyword the number is two digits: typing 4 then 7 gives
                        // "47" and switches to Amount, and any further digit is ignored while the
                        // length is 2.
                        if (numberInputState.value.length < 2) {
                            numberInputState.value = numberInputState.value + d
                            if (numberInputState.value.length >= 2) activeFieldState.value = ActiveField.Amount
                        }
                    }
                }
            }

            ActiveField.Amount -> {
                // The first digit after newAmountExpected is set starts a fresh main amount,
                // clearing it even when that digit goes to the reverse amount.
                if (newAmountExpectedState.value) {
                    amountDigitsState.value = ""
                    newAmountExpectedState.value = false
                }
                if (editingReverseState.value) {
                    reverseAmountDigitsState.value = reverseAmountDigitsState.value + d
                } else {
                    amountDigitsState.value = amountDigitsState.value + d
                }
            }
        }
    }
}
