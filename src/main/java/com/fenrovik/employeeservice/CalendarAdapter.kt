/*
 * Binds a list of Outstanding items to rows inflated from calendar_design, one row per list entry.
 * The constructor keeps the caller's list itself. After changing that list, the caller must notify
 * the adapter.
 */
package com.fenrovik.employeeservice

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CalendarAdapter(private val online_data: ArrayList<Calendar1.Outstanding>) : RecyclerView.Adapter<CalendarViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context).inflate(R.layout.calendar_design,parent,false)
        return CalendarViewHolder(layoutInflater)
    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    /**
     * The three text views are looked up by id on every bind instead of being cached in the
     * holder.
     */
    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        val item = online_data[position]
        holder.view.findViewById<TextView>(R.id.o_serial).text = item.serial
        holder.view.findViewById<TextView>(R.id.o_title).text = item.outstanding
        holder.view.findViewById<TextView>(R.id.o_amount).text = item.outstandingAmount
    }
}
