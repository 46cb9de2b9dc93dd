/*
 * Adapts any list to a spinner using the platform's stock layouts.
 */
package com.fentatec.animal.ui.adapter

import android.content.Context
import android.widget.ArrayAdapter

/** Spinner adapter that shows each item's text. */
class TextSpinnerAdapter<T>(context: Context, list: List<T>) :
    ArrayAdapter<T>(context, android.R.layout.simple_spinner_item, list) {

    /**
     * The closed spinner uses simple_spinner_item and the open list uses the dropdown layout. Both
     * show each item's toString().
     */
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
