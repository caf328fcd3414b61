/*
 * Turns each EmergencyModel in the list it is given into a row inflated from emergency_design.
 * getItemCount reads the list's current size, so rows follow the activity's changes to the shared
 * list once it is notified.
 */
package com.fenrovik.employeeservice

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * applicationContext is accepted but not kept.
 */
class EmergencyAdapter(private val online_data: ArrayList<Emergency.EmergencyModel>, applicationContext: Context) :

    RecyclerView.Adapter<EmergencyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmergencyViewHolder{
        val item = LayoutInflater.from(parent.context).inflate(R.layout.emergency_design, parent, false)
        return EmergencyViewHolder(item)
    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    /**
     * Only serial, date, title and status are shown; amount is not bound.
     */
    override fun onBindViewHolder(holder: EmergencyViewHolder, position: Int) {
        val name = online_data[position]
        holder.view.findViewById<TextView>(R.id.o_fine_serial).text = name.serial.toString()
        holder.view.findViewById<TextView>(R.id.o_date).text = name.date
        holder.view.findViewById<TextView>(R.id.o_title).text = name.title
        holder.view.findViewById<TextView>(R.id.o_status).text = name.status
    }
}
