/*
 * Shows performance rows in a RecyclerView, with one performance_table_design row per list entry.
 * Each row shows the entry's field, actual value and KPI value, and the actual value's background
 * is tinted with the entry's colour. The adapter keeps the caller's ArrayList itself, not a copy,
 * so later edits to that list reach the screen only after the caller notifies the adapter.
 */
package com.fenrovik.employeeservice

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PerformanceAdapter (private val online_data: ArrayList<DashboardPerformance.Performance>) : RecyclerView.Adapter<PerformanceViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PerformanceViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val cellForRow = layoutInflater.inflate(R.layout.performance_table_design, parent, false)
        return PerformanceViewHolder(cellForRow)
    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    override fun onBindViewHolder(holder: PerformanceViewHolder, position: Int) {
        // The position comes from RecyclerView and stays below getItemCount, so it indexes the
        // list directly.
        val performance = online_data[position]

        holder.view.findViewById<TextView>(R.id.r_field).text = performance.field
        holder.view.findViewById<TextView>(R.id.r_actualValue).text = performance.actualValue
        holder.view.findViewById<TextView>(R.id.r_kpiValue).text = performance.kpiValue

        zedLog("date_range", "else > 4.3 " )


        // colorCode must be a string Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB".
        // Any other string makes binding throw IllegalArgumentException. The colour is set on
        // every bind, so a recycled row never keeps an earlier entry's colour.
        holder.view.findViewById<TextView>(R.id.r_actualValue).setBackgroundColor(Color.parseColor(performance.colorCode))


    }
}
