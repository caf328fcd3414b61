/*
 * Holds one row's inflated view, exposed as view for binding.
 */
package com.fenrovik.employeeservice

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AccidentViewHolder(val view: View) : RecyclerView.ViewHolder(view)
