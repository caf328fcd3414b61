/*
 * Wraps one inflated row; child views are looked up again on each bind.
 */
package com.fenrovik.employeeservice

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PerformanceViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
}
