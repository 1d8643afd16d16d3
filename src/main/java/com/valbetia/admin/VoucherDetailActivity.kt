package com.valbetia.admin

import android.widget.TextView

/**
 * The single-argument setTextAppearance needs API level 23 or higher.
 */
fun TextView.setStyle(styleId: Int) { this.setTextAppearance(styleId) }
