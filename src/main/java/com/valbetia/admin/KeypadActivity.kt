/*
 * Hosts the Compose KeypadScreen and turns the number and amount pairs it saves into a commission
 * submission. Saved pairs pass through CloseNumberStore.resolveEntries, and only the resolved
 * pairs, together with their summed amount, go to CommissionStore.addSubmission. A ToneGenerator
 * created at the end of onCreate plays an acknowledgement beep after a successful save and is
 * released in onDestroy. Every save path ends by finishing the activity.
 */
package com.valbetia.admin

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import com.valbetia.admin.keypad.KeypadScreen
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.CloseNumberStore
import com.valbetia.admin.store.CommissionStore

/**
 * Keypad Activity - number input mode.
 * User types numbers and amounts, then saves them as a commission submission.
 */
class KeypadActivity : ComponentActivity() {

    /**
     * Null when construction failed or after onDestroy; every use goes through ?., so a missing
     * generator only skips the beep.
     */
    var toneGenerator: ToneGenerator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // May be null; it is checked only when a save happens, so the keypad still opens without
        // it.
        val commissionId = intent.getStringExtra("commissionId")

        setContent {
            MaterialTheme {
                Surface {
                    // Set application context before creating AppState
                    AppState.setAppContext(applicationContext)
                    val appState = AppState()
                    KeypadScreen(
                        appState = appState,
                        onBack = { finish() },
                        onSaveSubmission = { items, _, date, timeOfDay ->
                            if (commissionId != null && commissionId.isNotEmpty() && items.isNotEmpty()) {
                                // Each keypad item is a pair of number and amount. The second
                                // callback argument is ignored, because the total is recomputed
                                // from the resolved items.
                                val entries = items.map { CloseNumberStore.Entry(it.first, it.second) }

                                // resolveEntries reports back through a callback, and finish is
                                // called inside it, so the activity stays open until resolution
                                // completes.
                                CloseNumberStore.resolveEntries(this@KeypadActivity, entries) { resolvedEntries ->
                                    val resolvedItems = resolvedEntries.map { it.number to it.amount }
                                    if (resolvedItems.isNotEmpty()) {
                                        // The total is the sum of the resolved amounts, so
                                        // resolved pairs with amounts 500 and 300 are stored with
                                        // a total of 800.
                                        CommissionStore.addSubmission(commissionId, resolvedItems, resolvedItems.sumOf { it.second }, date, timeOfDay)
                                        Toast.makeText(this@KeypadActivity, "စာရင်းတင်ပြီးပါပြီ", Toast.LENGTH_SHORT).show()
                                        // Tone errors are swallowed so a failed beep never stops
                                        // the finish that follows.
                                        try { toneGenerator?.startTone(ToneGenerator.TONE_PROP_ACK, 200) } catch (_: Exception) {}
                                    }
                                    finish()
                                }
                            } else {
                                // A missing or empty commission id, or no items, closes the screen
                                // without saving anything.
                                finish()
                            }
                        }
                    )
                }
            }
        }
        // If the constructor throws, the field stays null and saves still succeed, just without
        // sound.
        try { toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, 100) } catch (_: Exception) { toneGenerator = null }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing frees the generator's native resources, and nulling the field keeps the
        // released instance from being used again.
        toneGenerator?.release()
        toneGenerator = null
    }
}
