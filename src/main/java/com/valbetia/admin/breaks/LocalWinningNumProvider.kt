/*
 * Supplies a winning number that is always null and reads no state.
 */
package com.valbetia.admin.breaks

private object LocalWinningNumProvider : Function0<String?> {

    override fun invoke(): String? {
        return null
    }
}
