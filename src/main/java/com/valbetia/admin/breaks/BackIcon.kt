/*
 * Draws the back arrow icon, mirrored for right-to-left layouts, with a content description and no
 * click handling of its own.
 */
package com.valbetia.admin.breaks

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun BackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "နောက်သို့")
}
