/*
 * Displays a list of Deductions in a RecyclerView, one payslip_design row per entry showing its
 * description and amount. The row count is the list size, and each bind looks up both TextViews in
 * the holder's view.
 */
package com.fenrovik.employeeservice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class DeductionAdapter
    (private val online_data: ArrayList<Deductions>) : RecyclerView.Adapter<DeductionAdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeductionAdapterViewHolder {
        return DeductionAdapterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.payslip_design, parent, false))
    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    override fun onBindViewHolder(holder: DeductionAdapterViewHolder, position: Int) {
        // position falls in 0 until online_data.size as reported by getItemCount; amount is shown
        // exactly as stored, with no formatting.
        val deductions: Deductions = online_data[position]
        val description = holder.view.findViewById<TextView>(R.id.description)
        description.text = deductions.description
        val amount = holder.view.findViewById<TextView>(R.id.amount)
        amount.text  = deductions.amount
    }
}
