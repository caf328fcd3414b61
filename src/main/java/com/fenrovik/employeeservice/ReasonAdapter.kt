/*
 * Lists Reason entries in a RecyclerView using the dashboard_letter_design row, showing only each
 * entry's document code. Tapping a row sends both its code and its name to the hosting context,
 * which must implement RequestOnItemClick.
 */
package com.fenrovik.employeeservice

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ReasonAdapter (private val online_data: ArrayList<Reason>) : RecyclerView.Adapter<ReasonViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val cellForRow = layoutInflater.inflate(R.layout.dashboard_letter_design, parent, false)
        return ReasonViewHolder(cellForRow)
    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
        val model = online_data[position]
        holder.view.findViewById<TextView>(R.id.o_title).text = model.documentCode
        // The cast runs only when a row is tapped. A context that doesn't implement
        // RequestOnItemClick therefore throws ClassCastException then, not while the list is
        // drawn. The listener is replaced on every bind, so a recycled row reports the entry now
        // shown.
        holder.view.setOnClickListener {
            (holder.view.context as RequestOnItemClick).onClickReason(
                model.documentCode,
                model.documentCName
            )
        }
    }
}
