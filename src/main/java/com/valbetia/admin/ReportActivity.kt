/*
 * Hosts CalculatorScreen like the other Compose activities: AppState receives the app context
 * before setContent, and the screen's close callback ends the activity with finish().
 */
package com.valbetia.admin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.reports.CalculatorScreen

class ReportActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppState.setAppContext(applicationContext)
        setContent {
            CalculatorScreen(LedgerActivityKt.rememberAppState(currentComposer, 0)) { finish() }
        }
    }
}
