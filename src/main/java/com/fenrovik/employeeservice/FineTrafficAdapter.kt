/*
 * Holds the fine_design inflation and binding as top-level functions, which this adapter and the
 * ITC and internal fine adapters all call. Each adapter reads its model's seven fields at bind
 * time and hands them to bindFineRow. bindFineRow looks up every TextView by id each time, because
 * the holders keep only the row view.
 */
package com.fenrovik.employeeservice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One row per traffic fine.
 */
class FineTrafficAdapter(private val online_data: ArrayList<FineTraffic.FineTrafficModel>, context: Context) :
    RecyclerView.Adapter<FineTrafficViewHolder>() {

    /**
     * attachToRoot is false in inflateFineRow because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FineTrafficViewHolder(inflateFineRow(parent))

    override fun getItemCount() = online_data.size

    override fun onBindViewHolder(holder: FineTrafficViewHolder, position: Int) {
        val fine = online_data[position]
        bindFineRow(holder.view, fine.serial, fine.date, fine.title, fine.amount, fine.paid, fine.bal, fine.status)
    }
}

/** The row layout that the three fine adapters share. */
fun inflateFineRow(parent: ViewGroup): View =
    LayoutInflater.from(parent.context).inflate(R.layout.fine_design, parent, false)

/** Shows one fine's fields in a fine_design row. */
fun bindFineRow(view: View, serial: String, date: String, title: String, amount: String, paid: String, bal: String, status: String) {
    // Every field is set on each bind, so a recycled row never keeps text from the fine it showed
    // before.
    view.findViewById<TextView>(R.id.o_serial).text = serial
    view.findViewById<TextView>(R.id.o_date).text = date
    view.findViewById<TextView>(R.id.o_title).text = title
    view.findViewById<TextView>(R.id.o_amount).text = amount
    view.findViewById<TextView>(R.id.o_paid).text = paid
    view.findViewById<TextView>(R.id.o_bal).text = bal
    view.findViewById<TextView>(R.id.o_status).text = status
}
