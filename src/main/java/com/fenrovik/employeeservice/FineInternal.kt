/*
 * Shows an employee's internal fines. On opening and on each swipe refresh it posts two requests:
 * one fills a RecyclerView with fine rows, and the other fills three summary text views with
 * total, paid and balance. Both requests take driverId and sessionID from the PREFERENCE_EMP
 * preferences and go through the shared Volley queue. Both read their replies the same way: a body
 * containing "serviceStatus" is a message array shown in a dialog, and any other body is data.
 * Going back opens DashboardFineEnquiry.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import kotlinx.android.synthetic.main.fine_internal.*

import org.json.JSONArray
import org.json.JSONException

class FineInternal : AppCompatActivity() {

    lateinit var adapter: FineInternalAdapter
    /**
     * Set in initializeViews, which must run before the first list reply, because that reply
     * notifies this view's adapter.
     */
    internal lateinit var rv: RecyclerView
    /**
     * Shared with the adapter. It is emptied each time a list reply arrives, and rows are
     * appended as the response is read.
     */
    val online_data = ArrayList<FineInternalModel>()
    private var ascending = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fine_internal)
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true) // for back
            supportActionBar!!.setDisplayShowHomeEnabled(true) // both are nessary for back button
        }
        // The toolbar's up arrow follows the same path as the system back key, so both return to
        // the dashboard.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        // The views are set up before any request is queued. The two requests are independent, so
        // their replies can arrive in either order.
        initializeViews()
        sendArrayRequest()
        loadSummary()
        swip_to_refresh.setOnRefreshListener {

            // The spinner is hidden at once, before either reply arrives.
            swip_to_refresh.isRefreshing = false
            sendArrayRequest()
            loadSummary()

        }
    }

    private fun loadSummary() {


        val sp = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        // The URL ends with the stored driverId, then &SID= and the stored sessionID. A missing
        // key falls back to the default given here.
        val stringRequest = StringRequest(Request.Method.POST,
                Utility.API_SUMMAERY_INTERNAL + sp.getString("driverId", "") + "&SID=" + sp.getString("sessionID", ""),

                Response.Listener { response ->
                    zedLog("accident", response)
                    try {
                        // The plain substring test decides the branch. Any body mentioning
                        // serviceStatus is read as a message array, not as summary data.
                        if (!response.contains("serviceStatus")) {

                            val jsonArray1 = JSONArray(response)
                            // Only the first object is read. An empty array throws JSONException
                            // here, which the outer catch shows as a toast prefixed with "*".
                            val obj1 = jsonArray1.getJSONObject(0)

                            // Missing keys are swallowed. Fields set before the missing one keep
                            // their new text: if "paid" is absent, the total updates but paid and
                            // balance keep their old text.
                            try {

                                data1.setText("Total : " + obj1.getString("total"))

                                data2.setText("Paid : " + obj1.getString("paid"))

                                data3.setText("Balance : " + obj1.getString("balance"))


                            } catch (e: Exception) {


                            }
                        } else {
                            val jsonArray1 = JSONArray(response)
                            val obj1 = jsonArray1.getJSONObject(0)

                            try {
                                val args = Bundle()
                                args.putString("display_message_code", obj1.getString("code"))
                                args.putString("display_message", obj1.getString("message"))
                                val newFragment = ValidationInfoDialogCommon.newInstance()
                                newFragment.arguments = args
                                newFragment.show(supportFragmentManager, "tag")

                            } catch (e: Exception) {
                                // This runs if the dialog cannot be built or shown. If "message"
                                // is missing, getString throws again and the outer catch reports
                                // it.
                                Toast.makeText(applicationContext, obj1.getString("message"), Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: JSONException) {
                        Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener {

                }
        )
        // If getInstance returns null, the safe call drops the request and nothing is shown.
        val queue = VolleySingleton.getInstance()
        queue?.addToRequestQueue(stringRequest)
    }


    private fun initializeViews() {
        rv = findViewById(R.id.recycler_main_id)
        rv.layoutManager = LinearLayoutManager(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed has already begun finishing this screen, and the dashboard is then
        // started with a slide animation.
        startActivity(Intent(this, DashboardFineEnquiry::class.java),
                ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right).toBundle())





        finish()
    }
    /**
     * toString prints the name FineInternal rather than its class name.
     */
    data class FineInternalModel(val serial: String, val date: String, val title: String, val amount: String, val paid: String, val bal: String, val status: String) {
        override fun toString(): String =
                "FineInternal(serial=$serial, date=$date, title=$title, amount=$amount, paid=$paid, bal=$bal, status=$status)"
    }


    private fun sendArrayRequest() {
        val sp = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)

        val stringRequest = StringRequest(Request.Method.POST,
                Utility.API_FINE_INTERNAL + sp.getString("driverId", "") + "&SID=" + sp.getString("sessionID", ""),
                Response.Listener { response ->
                    Log.d("d1d1", "" + response)
                    // Cleared as a reply arrives, so reloading never duplicates fines; the shown
                    // list is told at once.
                    online_data.clear()
                    // On the first reply no adapter is attached yet, so the safe call does
                    // nothing.
                    rv.adapter?.notifyDataSetChanged()
                    try {
                        if (!response.contains("serviceStatus")) {

                            val jsonArray1 = JSONArray(response)
                            for (item2 in 0 until jsonArray1.length()) {
                                // Each row has its own try, so a fine missing any of the seven
                                // keys is skipped alone. An array of three with one incomplete
                                // entry gives two rows.
                                try {
                                    val fine = jsonArray1.getJSONObject(item2)
                                    online_data.add(
                                            FineInternalModel(serial = fine.getString("fineNo"), date = fine.getString("fineDate"), title = fine.getString("fineType"),
                                                    amount = fine.getString("fineAmount"), paid = fine.getString("paidAmount"), bal = fine.getString("balance"), status = fine.getString("status")
                                            )
                                    )

                                } catch (e: JSONException) {
                                }
                                // A new adapter over the shared list is attached inside the loop,
                                // so the last one stays. If the array is empty, the loop never
                                // runs and the old adapter, already told the list was cleared,
                                // stays in place.
                                recycler_main_id?.adapter = FineInternalAdapter(online_data, applicationContext)
                            }


                        } else {
                            val jsonArray1 = JSONArray(response)
                            // This branch reads the reply the same way as loadSummary's message
                            // branch: a dialog with code and message, or a toast as fallback.
                            val obj1 = jsonArray1.getJSONObject(0)

                            try {
                                val args = Bundle()
                                args.putString("display_message_code", obj1.getString("code"))
                                args.putString("display_message", obj1.getString("message"))
                                val newFragment = ValidationInfoDialogCommon.newInstance()
                                newFragment.arguments = args
                                newFragment.show(supportFragmentManager, "tag")

                            } catch (e: Exception) {
                                Toast.makeText(applicationContext, obj1.getString("message"), Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: JSONException) {
                        Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener {

                }

        )
        val queue = VolleySingleton.getInstance()
        queue?.addToRequestQueue(stringRequest)
    }
}
