package com.valbetia.admin.keypad

/**
 * The field that keypad digits go to.
 */
enum class ActiveField { Number, Amount }
