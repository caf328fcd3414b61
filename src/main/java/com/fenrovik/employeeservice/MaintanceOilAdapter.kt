/*
 * Lists free lubrication slots for one date. Tapping a row opens ValidationInfoDialogConfirm, and
 * only a "yes" action posts the booking. The booking carries the stored driverId and sessionID,
 * type LUB and the adapter's date. The reply goes to showSaveReply, which ChooseLocationOnMap also
 * uses. On success its callback takes the slot out of the very list the caller passed in, so the
 * caller's reference shrinks too.
 */
package com.fenrovik.employeeservice

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One row per free oil-service slot of [date]. A tapped slot is booked after the driver confirms,
 * and leaves the list once the server has booked it.
 */
class MaintanceOilAdapter(private val online_data: ArrayList<MaintanceOil.Slot>, private val date: String) :
    RecyclerView.Adapter<OutstandingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OutstandingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.oil_design, parent, false))

    override fun getItemCount() = online_data.size

    override fun onBindViewHolder(holder: OutstandingViewHolder, position: Int) {
        val slot = online_data[position]
        holder.view.findViewById<TextView>(R.id.o_startDate).text = slot.startDate
        holder.view.findViewById<TextView>(R.id.o_emptySlot).text = slot.emptySlot
        holder.view.findViewById<TextView>(R.id.o_startTime).text = slot.startTime
        holder.view.findViewById<TextView>(R.id.o_stopTime).text = slot.stopTime
        holder.view.findViewById<TextView>(R.id.o_date).text = slot.date
        holder.view.setOnClickListener {
            // The row's context is cast to reach a fragment manager; the cast throws if the list
            // was inflated under a context that is not an AppCompatActivity.
            val activity = holder.view.context as AppCompatActivity
            val bundle = Bundle()
            bundle.putString("display_message", "")
            val dialog = ValidationInfoDialogConfirm.newInstance()
            dialog.arguments = bundle
            dialog.setCallback(object : ValidationInfoDialogConfirm.Callback {
                // Any other action name leaves the slot listed and sends nothing.
                override fun onActionClick(name: String) {
                    if (name == "yes") book(activity, slot)
                }
            })
            dialog.show(activity.supportFragmentManager, "tag")
        }
    }

    // The slot's sNo is held in startDate (MaintanceOil fills the fields by position).
    private fun book(activity: AppCompatActivity, slot: MaintanceOil.Slot) {
        val prefs = activity.getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        val request = StringRequest(Request.Method.POST,
            Utility.API_OIL_MAINTANCE_SAVE + prefs.getString("driverId", "") + "&type=LUB&date=" + date +
                    "&sNo=" + slot.startDate + "&SID=" + prefs.getString("sessionID", ""),
            Response.Listener { response ->
                showSaveReply(activity, response) {
                    // The slot object is removed rather than its position, since positions can
                    // shift between the tap and the reply; notifyDataSetChanged then rebinds every
                    // row.
                    online_data.remove(slot)
                    notifyDataSetChanged()
                }
            },
            Response.ErrorListener { error -> Toast.makeText(activity, "" + error.message, Toast.LENGTH_LONG).show() })
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }
}

/**
 * Shows a save reply: a status array through ValidationInfoDialogCommon, otherwise messageDesc,
 * running [onSaved] first when messageCode is "0"; a reply it cannot read shows as a toast.
 */
fun showSaveReply(activity: AppCompatActivity, response: String, onSaved: () -> Unit) {
    try {
        val bundle = Bundle()
        // This is a plain substring test on the raw text; a reply that matches must be a JSON
        // array whose first object holds code and message, or the catch shows a toast instead.
        if (response.contains("serviceStatus")) {
            val status = JSONArray(response).getJSONObject(0)
            bundle.putString("display_message_code", status.getString("code"))
            bundle.putString("display_message", status.getString("message"))
            val dialog = ValidationInfoDialogCommon.newInstance()
            dialog.arguments = bundle
            dialog.show(activity.supportFragmentManager, "tag")
            // Returning here means a status reply never runs onSaved.
            return
        }
        val reply = JSONObject(response)
        // onSaved runs before the dialog appears, so the list is already updated beneath it; if
        // messageDesc is missing after a "0" code, onSaved has already run when the parse toast
        // shows.
        if (reply.getString("messageCode") == "0") onSaved()
        bundle.putString("display_message", reply.getString("messageDesc"))
        val dialog = ValidationInfoDialog.newInstance()
        dialog.arguments = bundle
        dialog.show(activity.supportFragmentManager, "tag")
    } catch (e: JSONException) {
        // The "*" prefix sets parse failures apart from the network-error toasts that callers show
        // without it.
        Toast.makeText(activity, "*" + e.message, Toast.LENGTH_LONG).show()
    }
}
