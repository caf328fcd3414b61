/*
 * Lists earnings using the payslip_design layout, with one row per Earnings entry showing its
 * description and amount text unchanged.
 */
package com.fenrovik.employeeservice

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.payslip_design.view.*

class EarningAdapter(private val online_data: ArrayList<Earnings>) : RecyclerView.Adapter<EarningAdapterViewHolder>(){



    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EarningAdapterViewHolder {


        val view = LayoutInflater.from(parent.context).inflate(R.layout.payslip_design, parent, false)
        return EarningAdapterViewHolder(view)

    }

    // The adapter keeps the caller's list reference, so later changes to that list show only after
    // the owner notifies the adapter.
    override fun getItemCount(): Int {
        return online_data.size

    }

    override fun onBindViewHolder(holder: EarningAdapterViewHolder, position: Int) {
        val data = online_data[position]
        holder.view.description.text = data.description
        holder.view.amount.text = data.amount

    }
}
