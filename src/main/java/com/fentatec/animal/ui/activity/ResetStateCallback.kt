/*
 * Sets EcgMeasureActivity's jumped flag back to false, regardless of the Boolean.
 */
package com.fentatec.animal.ui.activity

class ResetStateCallback(private val activity: EcgMeasureActivity) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        activity.jumped = false
    }
}
