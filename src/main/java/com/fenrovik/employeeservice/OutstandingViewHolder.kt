/*
 * Holds a row's root view for OutstandingAdapter's lookups.
 */
package com.fenrovik.employeeservice

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class OutstandingViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val view: View = v

}
