/*
 * Wraps one row view for a RecyclerView and keeps it reachable as view.
 */
package com.fenrovik.employeeservice

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FineITCViewHolder(val view: View) : RecyclerView.ViewHolder(view)
