/*
 * Clears EcgMeasureActivity's jumped flag unconditionally, whatever Boolean it receives.
 */
package com.fentatec.animal.ui.activity

class ReconnectCallback(private val activity: EcgMeasureActivity) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        activity.jumped = false
    }
}
