/*
 * Click handler object that forwards each invocation to the supplied navigation callback.
 */
package com.valbetia.admin.ui

internal class NavigateToBrokersClick(
    private val onNavigateToBrokers: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onNavigateToBrokers.invoke()
    }
}
