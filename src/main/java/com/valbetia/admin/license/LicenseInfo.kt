/*
 * Holds the stored license key, device ID and activation time in milliseconds.
 */
package com.valbetia.admin.license

data class LicenseInfo(
    val licenseKey: String,
    val deviceId: String,
    val activationDate: Long
)
