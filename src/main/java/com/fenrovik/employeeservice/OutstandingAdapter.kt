/*
 * Displays a list of DashboardAccountsOutstanding.Outstanding entries in a RecyclerView, one row
 * per entry inflated from dashboard_accounts_outstanding_design. Each row shows serial, title and
 * amount. The final entry is styled as a summary row with its serial hidden and bold text. Every
 * other row is restored to a visible serial and normal weight, because holders are reused across
 * positions.
 */
package com.fenrovik.employeeservice

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class OutstandingAdapter(private val online_data: ArrayList<DashboardAccountsOutstanding.Outstanding>)
    : RecyclerView.Adapter<OutstandingViewHolder>(){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : OutstandingViewHolder {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.dashboard_accounts_outstanding_design, parent, false)
        return OutstandingViewHolder(inflatedView)
    }

    override fun getItemCount() : Int {
        return online_data.size
    }
    override fun onBindViewHolder(holder: OutstandingViewHolder, position: Int) {
        val outstanding : DashboardAccountsOutstanding.Outstanding = online_data[position]
        holder.view.findViewById<TextView>(R.id.o_serial).text = outstanding.serial.toString()
        holder.view.findViewById<TextView>(R.id.o_title).text = outstanding.outstanding
        holder.view.findViewById<TextView>(R.id.o_amount).text = outstanding.outstandingAmount

        // Example: with five entries, position 4 gives 4 + 1 == 5, so only that row takes this
        // branch.
        if(online_data.size == (position + 1)) { //Last row: hide serial, bold text
            holder.view.findViewById<TextView>(R.id.o_serial).visibility = View.GONE
            holder.view.findViewById<TextView>(R.id.o_title).setTypeface(holder.view.findViewById<TextView>(R.id.o_title).typeface, Typeface.BOLD)
            holder.view.findViewById<TextView>(R.id.o_amount).setTypeface(holder.view.findViewById<TextView>(R.id.o_amount).typeface, Typeface.BOLD)
        } else { // A recycled view may have shown the last row
            holder.view.findViewById<TextView>(R.id.o_serial).visibility = View.VISIBLE
            // Typeface.create derives a normal-style face from the current one, so a bold face
            // left by the summary branch is not kept.
            holder.view.findViewById<TextView>(R.id.o_title).typeface = Typeface.create(holder.view.findViewById<TextView>(R.id.o_title).typeface, Typeface.NORMAL)
            holder.view.findViewById<TextView>(R.id.o_amount).typeface = Typeface.create(holder.view.findViewById<TextView>(R.id.o_amount).typeface, Typeface.NORMAL)
        }

    }



}
