/*
 * Binds a list of Sick.SickModel rows into RecyclerView rows inflated from the sick_design layout.
 * The list is held by reference, so getItemCount and onBindViewHolder follow the caller's current
 * contents once the caller notifies or reattaches the adapter.
 */
package com.fenrovik.employeeservice

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SickAdapter(
    private val online_data: ArrayList<Sick.SickModel>,
    applicationContext: Context
) :
    RecyclerView.Adapter<SickViewHolder>() {


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SickViewHolder {
        return SickViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.sick_design,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    /**
     * Views are looked up on every bind rather than cached in the holder; position must be below
     * getItemCount, and four of the model's fields fill the four TextViews.
     */
    override fun onBindViewHolder(holder: SickViewHolder, position: Int) {
        val currentItem = online_data[position]
        holder.view.findViewById<TextView>(R.id.o_fine_serial).text = currentItem.serial.toString()
        holder.view.findViewById<TextView>(R.id.o_date).text = currentItem.date
        holder.view.findViewById<TextView>(R.id.o_title).text = currentItem.title
        holder.view.findViewById<TextView>(R.id.o_status).text = currentItem.status
    }
}
