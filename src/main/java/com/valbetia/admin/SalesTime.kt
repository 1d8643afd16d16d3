/*
 * Holds a Parcelable sales time with a name, commission rate and multiplier, and a random UUID id
 * by default.
 */
package com.valbetia.admin

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import java.util.UUID

@Parcelize
data class SalesTime(
    val id: String = UUID.randomUUID().toString(), // ID ကို အလိုအလျောက် ထည့်ပေးပါမယ်
    val name: String,
    val commission: Double,
    val multiplier: Int
) : Parcelable
