/*
 * Shows CollectionData entries as rows inflated from collection_design, one row per list item. The
 * row is inflated with attachToRoot false, so RecyclerView adds it to the parent itself. Each bind
 * writes three strings into the row's text views.
 */
package com.fenrovik.employeeservice

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CollectionAdapter(private val online_data: ArrayList<CollectionData>) : RecyclerView.Adapter<CollectionAdapterViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionAdapterViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context).inflate(R.layout.collection_design,parent,false)
        return CollectionAdapterViewHolder(layoutInflater)
    }

    /**
     * The count reads the list size directly, so it follows the list the caller passed in.
     */
    override fun getItemCount(): Int {
        return online_data.size
    }

    /**
     * The text views are found by id each time a row is bound.
     */
    override fun onBindViewHolder(holder: CollectionAdapterViewHolder, position: Int) {
        val item = online_data[position]

        // fieldName, day and month fill income, income_day and income_month, in that order.
        holder.view.findViewById<TextView>(R.id.income).text = item.fieldName
        holder.view.findViewById<TextView>(R.id.income_day).text = item.day
        holder.view.findViewById<TextView>(R.id.income_month).text = item.month

    }


}
