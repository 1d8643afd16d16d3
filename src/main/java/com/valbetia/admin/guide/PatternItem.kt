/*
 * A parcelable card entry: its text, plus a flag that selects header styling.
 */
package com.valbetia.admin.guide

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PatternItem(val text: String, val isHeader: Boolean) : Parcelable
