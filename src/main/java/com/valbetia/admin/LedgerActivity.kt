/*
 * Hosts PayoutScreen in Compose with the AppState from LedgerActivityKt.rememberAppState; AppState
 * gets the app context before setContent, and the screen's close callback finishes the activity.
 */
package com.valbetia.admin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.ledger.PayoutScreen

class LedgerActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppState.setAppContext(applicationContext)
        setContent {
            PayoutScreen(LedgerActivityKt.rememberAppState(currentComposer, 0)) { finish() }
        }
    }
}
