/*
 * Plays short vibration patterns, using the vibrator service and waveform call that the running
 * API level supports; nothing happens when the device has no vibrator.
 */
package com.valbetia.admin

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

private fun vibrator(context: Context): Vibrator? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) context.getSystemService(VibratorManager::class.java)?.defaultVibrator
    else @Suppress("DEPRECATION") (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)

private fun vibrate(context: Context, timings: LongArray) {
    val v = vibrator(context) ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) v.vibrate(VibrationEffect.createWaveform(timings, -1))
    else @Suppress("DEPRECATION") v.vibrate(timings, -1)
}

/** A short tap vibration. */
fun vibrateStandard(context: Context) = vibrate(context, longArrayOf(0, 30))

/** Two pulses at once, together `duty` of `totalMs`, with the rest as the gap between them. */
fun vibrateDangerImmediateDouble(context: Context, totalMs: Long, duty: Float) {
    // Example: totalMs 400 and duty 0.5 give pulse 100, so the pattern waits 0, buzzes 100, pauses
    // 200 and buzzes 100, filling the 400 ms.
    val pulse = (totalMs * duty / 2).toLong()
    vibrate(context, longArrayOf(0, pulse, totalMs - 2 * pulse, pulse))
}
