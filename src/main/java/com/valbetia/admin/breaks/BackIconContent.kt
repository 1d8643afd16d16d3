/*
 * Wraps a back callback as a composable lambda that draws BackIcon inside an icon button, calling
 * onBack when tapped.
 */
package com.valbetia.admin.breaks

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackIconContent(
    private val onBack: () -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) {
            BackIcon()
        }
    }
}
