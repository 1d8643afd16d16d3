/*
 * Forwards straight to the given callback, adding no checks or state.
 */
package com.valbetia.admin.breaks

internal fun NavigateToBrokersAction(onNavigateToBrokers: () -> Unit) = onNavigateToBrokers()
