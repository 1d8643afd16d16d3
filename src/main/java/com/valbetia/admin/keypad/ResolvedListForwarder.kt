/*
 * Passes a resolved close-number list unchanged to the afterClose callback it was built with.
 */
package com.valbetia.admin.keypad

import com.valbetia.admin.store.CloseNumberStore

class ResolvedListForwarder(
    private val afterClose: (List<CloseNumberStore.Entry>) -> Unit
) : (List<CloseNumberStore.Entry>) -> Unit {
    override fun invoke(resolved: List<CloseNumberStore.Entry>) { afterClose(resolved) }
}
