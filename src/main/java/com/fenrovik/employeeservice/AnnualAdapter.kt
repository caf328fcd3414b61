/*
 * Binds each AnnualModel in the list it is given to a row inflated from annual_design, one row per
 * entry. It keeps the list it was given, so rows added or removed by Annual show once the adapter
 * is notified.
 */
package com.fenrovik.employeeservice

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.annual_design.view.*

class AnnualAdapter(private val online_data: ArrayList<Annual.AnnualModel>, applicationContext: Context) :
    RecyclerView.Adapter<AnnualViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnualViewHolder {
        val annualViewHolder =
            AnnualViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.annual_design,
                    parent,
                    false
                )
            )
        return annualViewHolder

    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    override fun onBindViewHolder(holder: AnnualViewHolder, position: Int) {
        val annualModel = online_data[position]
        holder.view.o_fine_serial.text = annualModel.serial.toString()
        holder.view.o_date.text = annualModel.date
        // The o_title view shows the amount field, which Annual fills from endDate.
        holder.view.o_title.text = annualModel.amount
        holder.view.o_status.text = annualModel.status

    }

}
