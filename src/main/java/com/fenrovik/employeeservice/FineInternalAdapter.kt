/*
 * Builds the internal-fine list from the same shared inflateFineRow and bindFineRow as the traffic
 * and ITC lists, so all three look alike.
 */
package com.fenrovik.employeeservice

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * One row per internal fine, in the row layout of FineTrafficAdapter.
 */
class FineInternalAdapter(private val online_data: ArrayList<FineInternal.FineInternalModel>, context: Context) :
    RecyclerView.Adapter<FineInternalViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FineInternalViewHolder(inflateFineRow(parent))

    override fun getItemCount() = online_data.size

    override fun onBindViewHolder(holder: FineInternalViewHolder, position: Int) {
        val fine = online_data[position]
        // The arguments follow bindFineRow's order: serial, date, title, amount, paid, bal,
        // status.
        bindFineRow(holder.view, fine.serial, fine.date, fine.title, fine.amount, fine.paid, fine.bal, fine.status)
    }
}
