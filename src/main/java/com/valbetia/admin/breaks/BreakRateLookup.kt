package com.valbetia.admin.breaks

object BreakRateLookup {
    // One number with its total sold for the date and sales time.
    data class BreakRow(val number: String, val amount: Int)
}

// A broker row's tap submits to that broker.
internal typealias BrokerRowClick = SubmitBrokerAction
