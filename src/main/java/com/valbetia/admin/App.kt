/*
 * Stores the application context in AppState as the app starts, before any activity is created.
 */
package com.valbetia.admin

import android.app.Application
import com.valbetia.admin.ledger.AppState

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Provide application context to AppState
        AppState.appContext = applicationContext
    }
}
