/*
 * Rows are inflated and filled by the shared top-level functions in FineTrafficAdapter.kt, so a
 * change to fine_design or bindFineRow changes these rows as well.
 */
package com.fenrovik.employeeservice

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * One row per ITC fine, in the row layout of FineTrafficAdapter.
 */
class FineITCAdapter(private val online_data: ArrayList<FineITC.FineITCModel>, context: Context) :
    RecyclerView.Adapter<FineITCViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FineITCViewHolder(inflateFineRow(parent))

    override fun getItemCount() = online_data.size

    override fun onBindViewHolder(holder: FineITCViewHolder, position: Int) {
        val fine = online_data[position]
        // bindFineRow takes seven Strings by position; swapping two still compiles but puts them
        // in the wrong columns.
        bindFineRow(holder.view, fine.serial, fine.date, fine.title, fine.amount, fine.paid, fine.bal, fine.status)
    }
}
