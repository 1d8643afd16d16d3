/*
 * Submits to the chosen broker only the part of each number's amount above breakAmount that has
 * not yet been submitted for the current date and time of day. It reads stored totals from
 * BrokerStore and works out the new remainder for each row. If any remain, it registers the
 * broker, stores one submission, shows a toast and bumps refreshVersion. In every case it then
 * closes the picker.
 */
package com.valbetia.admin.breaks

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.BrokerStore

class SubmitBrokerAction(
    private val appState: AppState,
    private val brokerName: String,
    private val aggregated: List<BreakRateLookup.BreakRow>,
    private val breakAmount: Int,
    private val context: Context,
    private val refreshVersion: MutableState<Int>,
    private val showBrokerPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Totals are read with the same time and date that the save below uses, so earlier
        // submissions for this slot are subtracted.
        val currentSubmittedTotals = BrokerStore.getSubmittedTotals(appState.currentTime, appState.currentDateString)
                            
                            Log.d("BreaksOverviewScreen", "=== SUBMIT DEBUG ===")
                            Log.d("BreaksOverviewScreen", "Broker: $brokerName")
                            Log.d("BreaksOverviewScreen", "Date: ${appState.currentDateString}, Time: ${appState.currentTime}")
                            Log.d("BreaksOverviewScreen", "Aggregated: $aggregated")
                            Log.d("BreaksOverviewScreen", "Break amount: $breakAmount")
                            Log.d("BreaksOverviewScreen", "Current submitted totals: $currentSubmittedTotals")
                            
                            // Calculate only NEW amounts to submit
                            val currentRightTableData = aggregated.mapNotNull { (number, amount) ->
                                val totalExceeding = (amount - breakAmount).coerceAtLeast(0)
                                val alreadySubmitted = currentSubmittedTotals[number] ?: 0
                                // Example: amount 500 with breakAmount 300 gives exceeding 200; if
                                // 150 was already submitted, new is 50. If 250 was already
                                // submitted, the result is -50, clamped to 0.
                                val newAmount = (totalExceeding - alreadySubmitted).coerceAtLeast(0)
                                
                                Log.d("BreaksOverviewScreen", "Number $number: amount=$amount, exceeding=$totalExceeding, already=$alreadySubmitted, new=$newAmount")
                                
                                // Rows with nothing new are dropped, and the rest are sorted with
                                // the largest new amount first.
                                if (newAmount > 0) number to newAmount else null
                            }.sortedByDescending { it.second }
                            
                            Log.d("BreaksOverviewScreen", "Current right table data to submit: $currentRightTableData")
                            
                            // An empty list means every excess is already covered, so nothing is
                            // stored and the refresh counter stays unchanged.
                            if (currentRightTableData.isNotEmpty()) {
                                BrokerStore.addBroker(brokerName)
                                BrokerStore.addSubmission(
                                    brokerName = brokerName,
                                    date = appState.currentDateString,
                                    timeOfDay = appState.currentTime,
                                    items = currentRightTableData
                                )
                                
                                // Debug: Verify storage
                                val verifySubmitted = BrokerStore.getSubmittedTotals(appState.currentTime, appState.currentDateString)
                                Log.d("BreaksOverviewScreen", "After submit, submitted totals: $verifySubmitted")
                                
                                Toast.makeText(context, "$brokerName သို့ စာရင်းပို့ပြီးပါပြီ", Toast.LENGTH_SHORT).show()
                                // Changing this Compose state recomposes its readers, so the views
                                // can pick up the updated submitted totals.
                                refreshVersion.value += 1
                                Log.d("BreaksOverviewScreen", "Refresh version: ${refreshVersion.value}")
                            } else {
                                Log.d("BreaksOverviewScreen", "No data to submit!")
                                Toast.makeText(context, "တင်ရန် စာရင်းမရှိတော့ပါ", Toast.LENGTH_SHORT).show()
                            }
                            // This runs in both branches, so the picker closes whether or not
                            // anything was sent.
                            showBrokerPicker.value = false
    }
}
