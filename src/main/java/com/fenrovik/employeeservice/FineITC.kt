/*
 * Shows a driver's ITC fines as a list, plus a total, paid and balance summary, both fetched from
 * a server. On create and on each swipe refresh, two independent POST requests go onto the shared
 * Volley queue, each built from the driver id and session id stored in the "PREFERENCE_EMP"
 * preferences. The list reply is parsed into FineITCModel rows held in online_data and bound to
 * the recycler view, and the summary reply fills three text views. A reply containing
 * "serviceStatus" is instead read as an error object whose code and message are shown in a dialog.
 * Back navigation replaces this screen with DashboardFineEnquiry.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlinx.android.synthetic.main.fine_itc.*
import org.json.JSONArray
import org.json.JSONException

class FineITC : AppCompatActivity() {

    /**
     * Shared with every adapter this screen creates, and cleared as each list reply arrives.
     */
    val online_data = ArrayList<FineITCModel>()


    /**
     * Sets up the toolbar with an up arrow that routes to onBackPressed, then loads the list and
     * the summary. Both requests complete asynchronously, so their results can arrive in either
     * order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fine_itc)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        // Must run before sendArrayRequest, because that reply handler reads rv, and reading an
        // uninitialized lateinit property throws.
        initializeViews()

        sendArrayRequest()
        loadSummary()

        swip_to_refresh.setOnRefreshListener {
            // The spinner is hidden at once rather than when the replies arrive; the refresh only
            // queues both requests again.
            swip_to_refresh.isRefreshing = false
            sendArrayRequest()
            loadSummary()
        }
    }


    private var ascending = true

    /**
     * Uses a vertical linear layout; no adapter is attached until the first list reply has been
     * parsed.
     */
    private fun initializeViews() {
        rv = findViewById(R.id.recycler_main_id)
        rv.setLayoutManager(LinearLayoutManager(this))
    }

    /**
     * super.onBackPressed finishes this activity, and the dashboard is then opened with a
     * slide-in-from-left animation, so back leads to the dashboard rather than to whatever screen
     * started this one.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(this, DashboardFineEnquiry::class.java),
            ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }

    internal lateinit var rv: RecyclerView
    internal lateinit var adapter: FineITCAdapter

    /**
     * Posts to the summary endpoint with the driver id and session id appended to the URL, and a
     * missing preference adds an empty string. On success, the total, paid and balance of the
     * first array element fill data1 to data3, each after its label, e.g. "Total : 500".
     */
    private fun loadSummary() {
        val sharedPreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        val stringRequest = StringRequest(
            Request.Method.POST, Utility.API_SUMMAERY_ITC +
                    sharedPreferences.getString("driverId", "") + "&SID=" +
                    sharedPreferences.getString("sessionID", ""),
            Response.Listener { response ->
                zedLog("accident", response)
                // A response containing "serviceStatus" carries an error code and message
                try {
                    if (!response.contains("serviceStatus")) {
                        // Only the first array element is read; a body that is not a JSON array, or an
                        // empty array, throws here, and the outer catch shows the error.
                        val jsonArray = JSONArray(response)
                        val jsonObject = jsonArray.getJSONObject(0)
                        try {
                            // If a key is missing, the throw is swallowed: labels set before it
                            // keep their new text and later ones keep their old text. E.g. a
                            // missing "paid" updates data1 and leaves data2 and data3 unchanged.
                            data1.text = "Total : " + jsonObject.getString("total")
                            data2.text = "Paid : " + jsonObject.getString("paid")
                            data3.text = "Balance : " + jsonObject.getString("balance")
                        } catch (throwable: Exception) {
                        }

                    } else {
                        // An error reply is expected as an array whose first object holds "code"
                        // and "message".
                        val jsonArray = JSONArray(response)
                        val jsonObject = jsonArray.getJSONObject(0)
                        try {
                            val bundle = Bundle()
                            bundle.putString("display_message_code", jsonObject.getString("code"))
                            bundle.putString("display_message", jsonObject.getString("message"))
                            val dialog = ValidationInfoDialogCommon.newInstance()
                            dialog.setArguments(bundle)
                            dialog.show(getSupportFragmentManager(), "tag")

                        } catch (throwable: Exception) {
                            // Fallback when the dialog cannot be built; this getString throws again if
                            // "message" is absent, and the outer catch shows the error.
                            Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: JSONException) {
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { Toast.makeText(applicationContext, it.message.toString(), Toast.LENGTH_LONG).show() })
        // Network failures reach the error listener and show its message; a null queue means no
        // request is sent.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Posts to the fines list endpoint with the same driver id and session id suffix as
     * loadSummary, turning each array element into one FineITCModel.
     */
    private fun sendArrayRequest() {
        val sharedPreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        val stringRequest = StringRequest(
            Request.Method.POST, Utility.API_FINE_ITC + sharedPreferences.getString("driverId", "") + "&SID=" +
                    sharedPreferences.getString("sessionID", ""),
            Response.Listener { response ->
                // Cleared when the response arrives, so two refreshes in flight don't add the
                // fines twice; the shown list is told at once.
                online_data.clear()
                rv.adapter?.notifyDataSetChanged()

                try {
                    if (!response.contains("serviceStatus")) {
                        val jsonArray = JSONArray(response)
                        for (i in 0 until jsonArray.length()) {
                            try {
                                // An element missing any of the seven keys is skipped by the inner
                                // catch while the others still load. E.g. three fines where the
                                // second lacks "status" give two rows.
                                val jsonObject = jsonArray.getJSONObject(i)
                                val serial = jsonObject.getString("fineNo")
                                val date = jsonObject.getString("fineDate")
                                val title = jsonObject.getString("fineType")
                                val amount = jsonObject.getString("fineAmount")
                                val paid = jsonObject.getString("paidAmount")
                                val bal = jsonObject.getString("balance")
                                val status = jsonObject.getString("status")
                                online_data.add(FineITCModel(serial, date, title, amount, paid, bal, status))
                            } catch (e1: JSONException) {
                            }

                            // After each element, a new adapter over the same shared online_data
                            // is set, so once the loop ends the attached adapter sees every parsed
                            // row. An empty array sets no adapter, and the list stays cleared.
                            recycler_main_id?.setAdapter(FineITCAdapter(online_data, applicationContext))

                        }

                    } else {
                        // Handled the same way as an error reply to the summary request.
                        val jsonArray = JSONArray(response)
                        val jsonObject = jsonArray.getJSONObject(0)
                        try {
                            val bundle = Bundle()
                            bundle.putString("display_message_code", jsonObject.getString("code"))
                            bundle.putString("display_message", jsonObject.getString("message"))
                            val dialog = ValidationInfoDialogCommon.newInstance()
                            dialog.setArguments(bundle)
                            dialog.show(getSupportFragmentManager(), "tag")

                        } catch (throwable: Exception) {
                            Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: JSONException) {
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { })
        // The error listener is empty, so a network failure here shows no message and leaves
        // online_data as it was.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Every field keeps the server's string as received, so amounts and dates are not parsed into
     * numbers or dates.
     */
    data class FineITCModel(val serial: String,
                         val date: String,
                         val title: String,
                         val amount: String,
                         val paid: String,
                         val bal: String,
                         val status: String) {

        /**
         * Writes "FineITC(" as the prefix instead of the class name that the generated data class
         * toString would use.
         */
        override fun toString(): String {
            return "FineITC(serial=" + serial + ", date=" + date + ", title=" + title + ", amount=" + amount +
                    ", paid=" + paid + ", bal=" + bal + ", status=" + status + ")"
        }
    }

}
