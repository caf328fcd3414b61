/*
 * Loads the outstanding account entries for the employee whose driverId and sessionID are kept in
 * the PREFERENCE_EMP preferences, and lists them in a RecyclerView. onCreate sets up the toolbar
 * and list, then calls sendArrayRequest, which runs again on each swipe-to-refresh. Each request
 * clears online_data and posts through the shared Volley queue. On reply it either fills
 * online_data with numbered rows and attaches a new OutstandingAdapter, or shows the server's code
 * and message in a dialog. Back navigation from the toolbar arrow or the system key opens
 * DashboardAccounts.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONArray
import org.json.JSONException

class DashboardAccountsOutstanding : AppCompatActivity() {

    internal lateinit var adapter: OutstandingAdapter
    internal lateinit var rv: RecyclerView
    /**
     * Shared by every request: it is cleared before each call, refilled from the reply, and handed
     * to each new OutstandingAdapter.
     */
    val online_data = ArrayList<Outstanding>()
    private var ascending = true

    /**
     * One list row; serial is the 1-based position in the server array, not a count of the rows
     * that parsed.
     */
    data class Outstanding(
        val serial: Int,
        val outstandingAmount: String,
        val outstanding: String
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_accounts_outstanding)

        // title & back-button
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        /**
         * Routes the toolbar arrow through onBackPressed, so it and the system back key both land
         * on DashboardAccounts.
         */
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        initializeViews()


        sendArrayRequest()

        // swipe up to refresh
        findViewById<SwipeRefreshLayout>(R.id.swip_to_refresh).setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // The spinner is hidden at once, not when the reply arrives, so it gives no sign that
            // the request is still pending.
            findViewById<SwipeRefreshLayout>(R.id.swip_to_refresh).isRefreshing = false
            sendArrayRequest()
        })
    }

    private fun initializeViews() {
        rv = this.findViewById(R.id.recycler_main_id)
        rv.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Default back handling finishes this screen, and the explicit start then opens
     * DashboardAccounts with a left slide, so that screen appears even when it is not beneath this
     * one in the stack.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(this, DashboardAccounts::class.java),
            ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }

    private fun sendArrayRequest() {
        val sharedPref = this.getSharedPreferences(
            "PREFERENCE_EMP", Context.MODE_PRIVATE
        )
        // Clearing here, before the reply, keeps a refresh from appending a second copy of the
        // rows.
        online_data.clear()
        // The id is appended straight after Utility.API_OUTSTANDING and the session after &SID=; a
        // missing preference adds nothing to the URL.
        val url =
            Utility.API_OUTSTANDING + sharedPref.getString("driverId", "") + "&SID=" + sharedPref.getString(
                "sessionID",
                ""
            )


        val stringReq = StringRequest(Request.Method.POST, url,
            Response.Listener { response ->

                Log.d("outstanding id  ", sharedPref.getString("driverId", ""))

                Log.d("outstanding ",response)

                try {
                    // A reply that mentions serviceStatus is read as an error array whose first
                    // object holds code and message; any other reply is read as the data array.
                    if (!response.contains("serviceStatus")) {
                        val jsonArray = JSONArray(response)
                        for (i in 0 until jsonArray.length()) {
                            // An element missing either field is skipped, but i still advances:
                            // with three elements where the second is bad, the rows get serials 1
                            // and 3.
                            try {
                                val jsonobject = jsonArray.getJSONObject(i)
                                val outstandingAmount = jsonobject.getString("outstandingAmount")
                                val outstanding = jsonobject.getString("outstanding")

                                online_data.add(Outstanding(i + 1, outstandingAmount, outstanding))
                            } catch (e: JSONException) {

                            }

                            // Runs once per element and replaces the adapter each time, so the
                            // last one holds every parsed row. An empty array sets no adapter,
                            // which leaves any previous one attached.
                            findViewById<RecyclerView>(R.id.recycler_main_id)?.adapter =
                                OutstandingAdapter(online_data)
                        }
                    } else {
                        val error = JSONArray(response)
                        val obj = error.getJSONObject(0)

                        // If the dialog cannot be built or shown, the message is shown in a long
                        // Toast.
                        try {
                            val bundle = Bundle()
                            bundle.putString("display_message_code", obj.getString("code"))
                            bundle.putString("display_message", obj.getString("message"))
                            val dialog: ValidationInfoDialogCommon =
                                ValidationInfoDialogCommon.newInstance()
                            dialog.setArguments(bundle)
                            dialog.show(supportFragmentManager, "tag")

                        } catch (e: Exception) {
                            Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG)
                                .show()

                        }

                    }
                } catch (e: JSONException) {
                    // Reached when either branch cannot parse the reply as a JSON array, when the
                    // error array has no object at index 0, or when the fallback Toast cannot read
                    // message; the parser's text is shown after an asterisk.
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener {

            }
        )

        // When getInstance returns null, the ?. call skips queuing and no request is sent.
        VolleySingleton.getInstance()?.addToRequestQueue(stringReq)
    }


}
