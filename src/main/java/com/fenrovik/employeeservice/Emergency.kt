/*
 * Shows the signed-in employee's emergency requests in a list and reloads them from the server.
 * onResume and each swipe-to-refresh call sendArrayRequest, which posts to the emergency endpoint
 * with the driverId and sessionID kept in the PREFERENCE_EMP preferences, then refills online_data
 * from the JSON array reply. EmergencyAdapter reads that same ArrayList, so clearing or filling it
 * changes the rows shown. Back navigation and newForm each open another screen and finish this
 * one.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request.Method
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONArray
import org.json.JSONException

class Emergency : AppCompatActivity() {

    internal lateinit var rv: RecyclerView
    internal lateinit var adapter: EmergencyAdapter

    data class EmergencyModel(
        val serial: String,
        val date: String,
        val title: String,
        val amount: String,
        val status: String
    )

    /**
     * Shared by reference with every EmergencyAdapter made below; it is cleared and refilled on
     * each response.
     */
    private val online_data = ArrayList<EmergencyModel>()


    private var ascending = true

    /**
     * Returns the live list itself, so callers see later reloads and can change the rows shown.
     */
    fun getOnline_data(): ArrayList<EmergencyModel> {
        return online_data
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.emergency)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)
        initializeViews()
        /*--Start Swipe to refresh--*/

        val swipe_refreshLayout = findViewById<SwipeRefreshLayout>(R.id.swip_to_refresh)
        // The spinner is stopped at once rather than when the reply arrives; the reload runs in
        // the background.
        swipe_refreshLayout.setOnRefreshListener {
            val swipe_refreshLayout = findViewById<SwipeRefreshLayout>(R.id.swip_to_refresh)
            swipe_refreshLayout.isRefreshing = false
            sendArrayRequest()
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs after onCreate, so the first load happens here and each return to
        // this screen reloads.
        sendArrayRequest()
    }

    private fun initializeViews() {
        rv = findViewById(R.id.recycler_main_id)
        rv.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Opens DashboardHR explicitly and finishes, so back always lands on the dashboard.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(this, DashboardHR::class.java),
            ActivityOptions.makeCustomAnimation(
                this, android.R.anim.slide_in_left, android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }

    private fun sendArrayRequest() {
        val sharedPreferences = this.getSharedPreferences("PREFERENCE_EMP", MODE_PRIVATE)
        // driverId is appended straight onto the endpoint, then "&SID=" and the session id; a
        // missing preference adds an empty string.
        val request = StringRequest(
            Method.POST, Utility.API_EMERGENCY + sharedPreferences.getString("driverId", "") + "&SID=" + sharedPreferences.getString("sessionID", ""),
            Response.Listener {
                // Cleared when the response arrives, so a refresh and a resume in flight together
                // don't list each entry twice; the shown list is told at once.
                online_data.clear()
                rv.adapter?.notifyDataSetChanged()
                // A body that is not a JSON array throws here, outside the per-item try, and the
                // outer catch shows the error.
                try {
                    val jsonArray = JSONArray(it)
                    for (i in 0 until jsonArray.length()) {
                        // An object missing any of the four keys is skipped on its own, and the
                        // other entries still load.
                        try {
                            val jsonObject = jsonArray.getJSONObject(i)
                            // Arguments follow the constructor order: requestNo to serial,
                            // startDate to date, endDate to title, and status to both amount and
                            // status.
                            online_data.add(
                                EmergencyModel(
                                    jsonObject.getString("requestNo"),
                                    jsonObject.getString("startDate"),
                                    jsonObject.getString("endDate"),
                                    jsonObject.getString("status"),
                                    jsonObject.getString("status")
                                )
                            )
                        } catch (e: JSONException) {
                        }
                        // A new adapter over online_data is attached after each item, so the list
                        // shows the rows added so far.
                        if (findViewById<RecyclerView>(R.id.recycler_main_id) != null)
                            findViewById<RecyclerView>(R.id.recycler_main_id).adapter =
                                EmergencyAdapter(online_data, applicationContext)
                    }
                } catch (e: JSONException) {
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }
            }, Response.ErrorListener {

            })
        val volley = VolleySingleton.getInstance()
        // If getInstance returns null, the request is never queued and the list stays as it was.
        volley?.addToRequestQueue(request)
    }

    /**
     * Takes a View so it can be an XML onClick handler; it finishes this screen after starting the
     * form.
     */
    fun newForm(view: View) {
        startActivity(
            Intent(this, EmergencyForm::class.java),
            ActivityOptions.makeCustomAnimation(
                this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle())
        finish()
    }

}
