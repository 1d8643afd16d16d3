package com.valbetia.admin.keypad

import androidx.compose.runtime.MutableState

/**
 * Applies a selected keyword and resets the amount input state.
 */
class KeywordSelected(
    private val selectedKeyword: MutableState<String?>,
    private val isReverse: MutableState<Boolean>,
    private val numberInput: MutableState<String>,
    private val activeField: MutableState<ActiveField>,
    private val amountDigits: MutableState<String>,
    private val reverseAmountDigits: MutableState<String>,
    private val editingReverse: MutableState<Boolean>,
    private val amountUseSlash: MutableState<Boolean>,
    private val newAmountExpected: MutableState<Boolean>
) : (String) -> Unit {
    override operator fun invoke(kw: String) {
        selectedKeyword.value = kw
        // Picking any keyword always turns reverse mode off.
        isReverse.value = false
        // direct-amount keywords — route to Amount field immediately
        val directAmountKeywords = setOf("ပါဝါ", "ညီ", "ကို", "ညီကို",
            "အပူးစုံ", "စုံပူး", "မပူး",
            "စုံစုံ", "မမ",  "စုံမ",
            "မစုံ",  "နက္ခတ်")
        // These keywords need a number first — if exactly one digit is typed, jump to Amount;
        // otherwise stay on Number so digits go to the number field.
        val numberDependentKeywords = setOf("ထိပ်", "နောက်", "စုံရှေ့ကပ်", "စုံနောက်ကပ်", "စုံရှေ့နောက်",
            "မရှေ့ကပ်", "မနောက်ကပ်", "မရှေ့နောက်", "ဘရိတ်", "အပါ")
        activeField.value =
            when {
                kw in directAmountKeywords             -> ActiveField.Amount
                // Jumps to Amount only when exactly one character is typed. With none or several,
                // input stays on Number.
                numberInput.value.length == 1 && kw in numberDependentKeywords -> ActiveField.Amount
                else                                   -> ActiveField.Number
            }
        // Clears both amounts and slash mode so an earlier amount never carries over to the new
        // keyword.
        amountDigits.value = ""
        reverseAmountDigits.value = ""
        editingReverse.value = false
        amountUseSlash.value = false
        // Flags that the next amount belongs to this new selection.
        newAmountExpected.value = true
    }
}
