/*
 * Wraps one list row view for a RecyclerView adapter, exposing it as view.
 */
package com.fenrovik.employeeservice

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AnnualViewHolder(val view: View) : RecyclerView.ViewHolder(view)
