/*
 * Guide callback that prints a marker line whatever flag it receives.
 */
package com.fentatec.animal.ui.activity

object GuideShownCallback : (Boolean) -> Unit {
    override fun invoke(shown: Boolean) {
        println("------------->showGuide")
    }
}
