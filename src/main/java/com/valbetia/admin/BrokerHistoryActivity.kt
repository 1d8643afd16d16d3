/*
 * Shows BrokerRecordsScreen under TopBarWrapper for the broker named in the launching intent.
 */
package com.valbetia.admin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class BrokerHistoryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BrokerRowCard passes the broker whose records are listed.
        val brokerName = intent.getStringExtra("broker_name").orEmpty()
        setContent {
            TopBarWrapper { BrokerRecordsScreen(brokerName) }
        }
    }
}
