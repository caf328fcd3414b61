package com.fenrovik.employeeservice

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one row's view so the adapter can reach it when binding.
 */
class FineInternalViewHolder(val view: View) : RecyclerView.ViewHolder(view) // Represents each Item Views
