/*
 * For any Boolean, resets EcgMeasureActivity's jumped flag, but only while isDisConnected is true.
 */
package com.fentatec.animal.ui.activity

class CheckConnectionCallback(private val activity: EcgMeasureActivity) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (activity.isDisConnected) {
            activity.jumped = false
        }
    }
}
