/*
 * Holds one RecyclerView row view, exposed as view for binding.
 */
package com.fenrovik.employeeservice

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EmergencyViewHolder (val view: View) : RecyclerView.ViewHolder(view)
