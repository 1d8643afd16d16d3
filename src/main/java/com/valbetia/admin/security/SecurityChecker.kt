package com.valbetia.admin.security

import android.content.Context
import java.io.File

/**
 * Refuses to run on a rooted device: any of the usual su binaries present.
 */
object SecurityChecker {

    private val suPaths = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su",
        "/system/sd/xbin/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
    )

    fun performSecurityCheck(context: Context): Pair<Boolean, String> {
        val found = suPaths.firstOrNull { File(it).exists() }
        return if (found != null) {
            Pair(false, "Root လုပ်ထားသော ဖုန်းတွင် အသုံးပြု၍ မရပါ\n($found)")
        } else {
            Pair(true, "")
        }
    }
}
