/*
 * Binds each AccidentModel to an accitent_design row and opens a Custom Tab for the tapped
 * accident. Rows come straight from the list the Accident screen owns, and holder.view gives
 * access to the inflated row for lookups. The link is built when the row is tapped, from the
 * stored driverId and sessionID plus the row's serial and date.
 */
package com.fenrovik.employeeservice

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView

class AccidentAdapter(private val online_data: ArrayList<Accident.AccidentModel>,applicationContext: Context) :
    RecyclerView.Adapter<FineInternalViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FineInternalViewHolder {
        return FineInternalViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.accitent_design, parent, false))
    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    override fun onBindViewHolder(holder: FineInternalViewHolder, position: Int) {
        val accident=online_data[position]
        holder.view.findViewById<TextView>(R.id.o_fine_serial).setText(accident.serial)
        holder.view.findViewById<TextView>(R.id.o_date).setText(accident.date)
        holder.view.findViewById<TextView>(R.id.o_title).setText(accident.title)
        // The amount field, which holds paidStatus, is shown in the o_status view.
        holder.view.findViewById<TextView>(R.id.o_status).setText(accident.amount)
        // The listener is set again on each bind, so a recycled view opens the link for the row it
        // currently shows.
        holder.view.setOnClickListener {

            val customTabsIntent = CustomTabsIntent.Builder().build()
            // The preferences are read at tap time, so the link uses the session ID stored at that
            // moment.
            val prefs = holder.view.context.getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
            // With driverId D7, sessionID S1, serial A1 and date 2/3, the base URL is followed by
            // D7&SID=S1&documentNo=A1&documentDate=2/3, and the values are inserted without
            // encoding.
            customTabsIntent.launchUrl(
                holder.view.context,
                Uri.parse(Utility.API_ACCIDENT_SAEED + prefs.getString("driverId", "") + "&SID=" + prefs.getString("sessionID", "") + "&documentNo="+accident.serial+"&documentDate="+accident.date)
            )
        }

    }
}
