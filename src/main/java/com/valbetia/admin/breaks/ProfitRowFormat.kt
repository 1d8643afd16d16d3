package com.valbetia.admin.breaks

// Every estimator row shares one reuse type.
internal val ProfitRowDefaultContentType: (Triple<String, Int, Int>) -> Any? = { null }

internal fun Int.fmtInt(): String = "%,d".format(this)
