package com.valbetia.admin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class BreakActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole UI is Compose, wrapped by TopBarWrapper. No XML layout is inflated.
        setContent {
            TopBarWrapper { BreakScreen() }
        }
    }
}
