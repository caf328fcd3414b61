package com.fenrovik.employeeservice

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Binds each TermData to one annual_terms_design row. It keeps the caller's list, so the count
 * follows later changes to that list.
 */
class AnnualTermsAdapter(private val online_data: ArrayList<AnnualTerms.TermData>) : RecyclerView.Adapter<AnnualTermsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnualTermsViewHolder {
        val InflatedView = LayoutInflater.from(parent.context).inflate(R.layout.annual_terms_design, parent, false)
        return AnnualTermsViewHolder(InflatedView)
    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    override fun onBindViewHolder(holder: AnnualTermsViewHolder, position: Int) {
        // This local shadows the list field for the rest of the bind.
        val online_data: AnnualTerms.TermData = online_data[position]

        holder.view.findViewById<TextView>(R.id.atd_serialNumber).text = online_data.c1
        holder.view.findViewById<TextView>(R.id.atd_conditionName).text = online_data.c2
        holder.view.findViewById<TextView>(R.id.atd_details).text = online_data.c3
    }
}
