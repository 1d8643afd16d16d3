/*
 * Sets the shared show-estimator flag to true through writeShowEstimator when called, and never
 * sets it back to false.
 */
package com.valbetia.admin.breaks

import androidx.compose.runtime.MutableState

internal class ShowEstimatorOpener(
    private val state: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        writeShowEstimator(state, true)
    }
}
