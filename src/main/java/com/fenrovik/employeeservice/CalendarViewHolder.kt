/*
 * Holds one calendar_design row so CalendarAdapter can find its text views when binding.
 */
package com.fenrovik.employeeservice

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CalendarViewHolder(val view: View): RecyclerView.ViewHolder(view) {
}
