/*
 * Lists RequestType entries with the same row layout as ReasonAdapter, showing each entry's
 * document code. A tap passes the entry's code and name to the host's onClickReason.
 */
package com.fenrovik.employeeservice

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class RequestAdapter(private val online_data: ArrayList<RequestType>) : RecyclerView.Adapter<RequestViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val cellForRow = layoutInflater.inflate(R.layout.dashboard_letter_design, parent, false)
        return RequestViewHolder(cellForRow)
    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    override fun onBindViewHolder(holder: RequestViewHolder, position: Int) {
        val model = online_data[position]
        holder.view.findViewById<TextView>(R.id.o_title).text = model.documentCode
        // The host context is cast on each tap and fails with ClassCastException if it lacks
        // RequestOnItemClick. The lambda keeps this bind's model, and rebinding a recycled view
        // swaps in a new one.
        holder.view.setOnClickListener {
            (holder.view.context as RequestOnItemClick).onClickReason(
                model.documentCode,
                model.documentCName
            )
        }
    }
}
