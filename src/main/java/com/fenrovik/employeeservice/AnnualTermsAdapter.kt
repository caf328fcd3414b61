/*
 * Binds each TermData in the given list to a row inflated from annual_terms_design, filling the
 * serial number, condition name and details views. It reads the list live, so the item count and
 * the rows follow whatever the list holds when RecyclerView asks.
 */
package com.fenrovik.employeeservice

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class AnnualTermsAdapter(private val online_data: ArrayList<AnnualTerms.TermData>) : RecyclerView.Adapter<AnnualTermsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnualTermsViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.annual_terms_design, parent, false)
        return AnnualTermsViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    override fun onBindViewHolder(holder: AnnualTermsViewHolder, position: Int) {
        // The text views are looked up on every bind instead of being cached in the holder.
        val term = online_data[position]

        holder.view.findViewById<TextView>(R.id.atd_serialNumber).text = term.serialNumber
        holder.view.findViewById<TextView>(R.id.atd_conditionName).text = term.conditionName
        holder.view.findViewById<TextView>(R.id.atd_details).text = term.details
    }
}
