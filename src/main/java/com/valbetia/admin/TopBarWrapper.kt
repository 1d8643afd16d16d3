package com.valbetia.admin

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.valbetia.admin.breaks.BackIconContent

// The screen's content under a top bar whose back icon closes the screen.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBarWrapper(content: @Composable () -> Unit) {
    val activity = LocalContext.current as? Activity
    val backIcon = remember(activity) { BackIconContent { activity?.finish() } }
    // Called inside a lambda: Compose cannot run a class instance as a composable lambda value.
    Scaffold(
        topBar = { TopAppBar(title = { Text(activity?.title?.toString() ?: "") }, navigationIcon = { backIcon() }) }
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) { content() }
    }
}
