/*
 * A named menu entry with a mutable on/off status.
 */
package com.fentatec.animal.models

class MineMenuItem(val name: String, var status: Boolean)
