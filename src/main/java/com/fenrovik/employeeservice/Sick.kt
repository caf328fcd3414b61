/*
 * Shows the sick requests for the stored driverId and sessionID in a list fetched from the server
 * with a Volley POST. onCreate sets up the toolbar and the RecyclerView, then sends the first
 * request, and swipe-to-refresh sends it again. Each response either fills the shared online_data
 * list, which a SickAdapter displays, or, when it contains "serviceStatus", is shown as a message
 * dialog or toast. Back navigation and the new-form action both start another activity with a
 * slide animation and then finish this one.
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
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONArray
import org.json.JSONException

class Sick : AppCompatActivity() {


    internal lateinit var rv: RecyclerView
    /**
     * The same list object is handed to every SickAdapter, so clearing or adding here changes what
     * the adapter shows once it is notified or reattached.
     */
    val online_data=ArrayList<SickModel>()
    internal lateinit var adapter: SickAdapter
    private var ascending = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sick)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        // Must run before sendArrayRequest, because the response listener reads the lateinit rv,
        // and reading it while unset throws.
        initializeViews()


        sendArrayRequest()
        findViewById<SwipeRefreshLayout>(R.id.swip_to_refresh).setOnRefreshListener {
            // The spinner is stopped at once, before the new request is even sent, so it never
            // stays up while waiting for the server.
            findViewById<SwipeRefreshLayout>(R.id.swip_to_refresh).isRefreshing = false
            sendArrayRequest()
        }
    }

    private fun initializeViews() {
        rv = findViewById<RecyclerView>(R.id.recycler_main_id)

        rv.layoutManager = LinearLayoutManager(this)
    }




    private fun sendArrayRequest() {

        //SharedPreferences
        val sp = getSharedPreferences("PREFERENCE_EMP", MODE_PRIVATE)

        // Both values come from the PREFERENCE_EMP preferences, and a missing key adds an empty
        // string: driverId "7" with no session gives API_SICK + "7&SID=".
        val url = Utility.API_SICK + sp.getString("driverId", "") + "&SID=" + sp.getString("sessionID", "")
        val stringRequest = StringRequest(Request.Method.POST, url,
            Response.Listener<String> { response ->
                // Emptied as each response arrives so a refresh rebuilds the list from it instead
                // of appending duplicates; the shown list is told at once.
                online_data.clear()
                // On the first response rv has no adapter yet, so the safe call skips this
                // notification.
                rv.adapter?.notifyDataSetChanged()
                // A response mentioning "serviceStatus" carries a message instead of the list
                try {
                    if (!response.contains("serviceStatus")) {
                        val mainArray = JSONArray(response)
                        // An empty array skips the loop, so the old adapter stays attached and now
                        // shows the cleared, empty list.
                        for (j in 0 until mainArray.length()) {

                            // An element missing any of the four keys is dropped on its own, and
                            // the rest of the array is still read.
                            try {
                                val sick = mainArray.getJSONObject(j)
                                // By position, startDate fills date, endDate fills title, and
                                // status fills both amount and status.
                                online_data.add(
                                    SickModel(
                                        sick.getString("requestNo"),
                                        sick.getString("startDate"),
                                        sick.getString("endDate"),
                                        sick.getString("status"),
                                        sick.getString("status")


                                    )
                                )
                            } catch (e: JSONException) {
                            }
                            // A fresh adapter over online_data is attached after each element, so
                            // after the last one the list shows every parsed request.
                            findViewById<RecyclerView>(R.id.recycler_main_id)?.adapter = SickAdapter(online_data, applicationContext)

                        }
                    } else {
                        val mainArray = JSONArray(response)
                        // An empty message array makes this throw a JSONException, which the outer
                        // catch turns into a toast.
                        val sick = mainArray.getJSONObject(0)
                        try {
                            // The label lets the dialog's apply block refer to this Bundle as its
                            // arguments.
                            Bundle().apply bundle@{
                                putString("display_message_code", sick.getString("code"))
                                putString("display_message", sick.getString("message"))
                                ValidationInfoDialogCommon.newInstance().apply {
                                    arguments = this@bundle
                                }.show(supportFragmentManager, "tag")
                            }
                        } catch (jsonException: Exception) {
                            // Reached when "code" is missing, so only the message is shown, as a
                            // toast; without "message" the outer catch shows the error.
                            Toast.makeText(applicationContext, sick.getString("message"), Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: JSONException) {
                    // Parse failures appear prefixed with "*", while network errors show the
                    // Volley message as it is.
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG).show()
            }
        )
        // With no queue instance the request is never sent and the list stays as it was.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)

    }
    /**
     * After the default back handling, DashboardHR is started and this screen is finished, so back
     * always leads to the dashboard with a slide animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, DashboardHR::class.java),
            ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle())
        finish()
    }


    //newForm
    fun newForm(view: View) {
        // Starts SickForm with the same slide animation and finishes this screen, so it is not
        // kept underneath the form.
        startActivity(Intent(this, SickForm::class.java),
            ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle())
        finish()
    }
    /**
     * Row data for one request; SickAdapter shows serial, date, title and status and never reads
     * amount.
     */
    data class SickModel(
        val serial: String,
        val date: String,
        val title: String,
        val amount: String,
        val status: String
    )
}
