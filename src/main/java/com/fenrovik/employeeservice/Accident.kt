/*
 * Shows the signed-in driver's accident records as a list and a four-figure summary, both fetched
 * by POST through the shared Volley queue. onCreate sets up the toolbar and RecyclerView, then
 * sends two separate requests; pull-to-refresh sends both again. Each request reads driverId and
 * sessionID from the PREFERENCE_EMP preferences and appends them to its URL. Replies are JSON
 * arrays. List rows become AccidentModel values in the shared online_data list, and a reply
 * containing serviceStatus is shown as a code and message in ValidationInfoDialogCommon.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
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

class Accident : AppCompatActivity() {
    /**
     * Backing list for the rows. AccidentAdapter keeps a reference to this same instance, so
     * clearing it or adding to it here changes what the adapter reports once it is notified.
     */
    val online_data = ArrayList<AccidentModel>()
    /**
     * Assigned in initializeViews. The list reply handler calls rv.adapter, so initializeViews has
     * to run before that handler does.
     */
    internal lateinit var rv: RecyclerView
    internal lateinit var adapter: AccidentAdapter
    private var ascending = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accident)


        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)

        }
        // The up arrow goes through onBackPressed, so it takes the same route back to the
        // dashboard as the system back key.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{
            onBackPressed()
        }
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        // Runs before either request is sent, so rv is assigned before any reply handler can use
        // it.
        initializeViews()

        // The two requests don't depend on each other and their replies can arrive in either
        // order; one fills the list and the other fills the summary views.
        sendArrayRequest()
        loadSummary()


        val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swip_to_refresh)
        swipeRefresh.setOnRefreshListener {
            // The spinner is hidden as soon as the refresh starts, not when the replies arrive.
            swipeRefresh.isRefreshing = false
            sendArrayRequest()
            loadSummary()
        }
    }

    private fun initializeViews() {
        rv = findViewById(R.id.recycler_main_id)
        rv.layoutManager = LinearLayoutManager(this)

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed finishes this screen; the dashboard is then started explicitly with
        // a slide-left animation.
        startActivity(Intent(this, DashboardOperation::class.java), ActivityOptions.makeCustomAnimation(this,android.R.anim.slide_in_left,android.R.anim.slide_out_right).toBundle())
        finish()
    }
    /**
     * Fills the four summary text views from the first object of the summary reply, or shows the
     * server's code and message when the reply is a status reply.
     */
    private fun loadSummary() {
        val pref = this.getSharedPreferences(
            "PREFERENCE_EMP",
            Context.MODE_PRIVATE
        )
        // A missing preference falls back to an empty string, which is concatenated into the URL
        // unchanged.
        val driverID = pref.getString("driverId", "");
        val sessionID = pref.getString("sessionID", "")
        val stringRequest = StringRequest(
            Request.Method.POST, Utility.API_SUMMAERY_ACCIDENT + driverID + "&SID=" + sessionID,
            Response.Listener { response ->
                zedLog("accident",  response)
                try {
                    // Any reply whose text contains serviceStatus is handled as a status reply
                    // instead of data.
                    if (!response.contains("serviceStatus")) {

                        val obj = JSONArray(response)
                        val `object` = obj.getJSONObject(0)
                        try {
                            val data1 = findViewById<TextView>(R.id.data1)
                            // A total of "12" is displayed as "Total : 12". The other three fields
                            // are shown the same way with their own labels.
                            data1.text = ("Total : " + `object`.getString("total"))
                            val data2 = findViewById<TextView>(R.id.data2)
                            data2.text = ("Fault : " + `object`.getString("fault"))
                            val data3 = findViewById<TextView>(R.id.data3)
                            data3.text = ("Not Fault : " + `object`.getString("notfault"))
                            val data4 = findViewById<TextView>(R.id.data4)
                            data4.text = ("Others : " + `object`.getString("others"))





                        } catch (e: Exception) {
                            // summary fields missing: leave the views as they are
                        }
                    } else {

                        // Status replies are also arrays, and only their first object's code and
                        // message are read.
                        val obj = JSONArray(response)
                        val `object` = obj.getJSONObject(0)
                        try {
                            val b = Bundle()
                            b.putString("display_message_code",`object`.getString("code"))
                            b.putString("display_message",`object`.getString("message"))
                            val dialog = ValidationInfoDialogCommon.newInstance()
                            dialog.arguments = b
                            dialog.show(supportFragmentManager, "tag")
                        }catch (e:Exception){
                            // If the dialog can't be built or shown, the message falls back to a
                            // toast. A getString failure here is caught by the outer JSONException
                            // handler.
                            Toast.makeText(applicationContext, `object`.getString("message"), Toast.LENGTH_LONG).show()
                        }

                    }
                } catch (e: JSONException) {
                    // Parse failures, such as an empty array with no element 0, are shown as a
                    // toast of the exception message prefixed with "*".
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener {
            }
        )

        // Add StringRequest to the RequestQueue
       VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)

    }

    /**
     * Replaces online_data with the rows from the list endpoint and attaches an adapter. It shows
     * a No Records dialog or the server's status message when there are no rows to display.
     */
    private fun sendArrayRequest() {

        val pref = this.getSharedPreferences(
            "PREFERENCE_EMP",
            Context.MODE_PRIVATE
        )
        val driverID = pref.getString("driverId", "");
        val sessionID = pref.getString("sessionID", "")
        val stringRequest = StringRequest(
            Request.Method.POST, Utility.API_ACCIDENT + driverID + "&SID=" + sessionID,
            Response.Listener { response ->
                zedLog("accident",  response)
                // The list is emptied when a reply arrives, so a refresh replaces rows rather than
                // appending. The adapter holds this same list instance and is told at once.
                online_data.clear()
                // On the first reply no adapter is attached yet, and the ?. then skips the notify
                // call.
                rv.adapter?.notifyDataSetChanged()
                try {
                    // This is a plain substring test, so any [] anywhere in the reply selects the
                    // No Records branch with code "5".
                    if (response.contains("[]")) {
                        try {
                            val b = Bundle()
                            b.putString("display_message_code","5")
                            b.putString("display_message","No Records")
                            val dialog = ValidationInfoDialogCommon.newInstance()
                            dialog.arguments = b
                            dialog.show(supportFragmentManager, "tag")
                        }catch (e:Exception){
                            Toast.makeText(applicationContext, "No Records", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        if (!response.contains("serviceStatus")) {

                            val obj = JSONArray(response)
                            // Each array element is mapped as accidentNo to serial, date to date,
                            // damageStatus to title, paidStatus to amount and saeedNo to status.
                            for (i in 0 until obj.length()) {
                                try {
                                    val `object` = obj.getJSONObject(i)
                                    val serial = `object`.getString("accidentNo")
                                    val date = `object`.getString("date")
                                    val title = `object`.getString("damageStatus")
                                    val amount = `object`.getString("paidStatus")
                                    val status = `object`.getString("saeedNo")
                                    online_data.add(AccidentModel(serial, date, title, amount, status))
                                } catch (e: JSONException) {
                                    // skip malformed entries
                                }

                                // This local rv hides the field. A new AccidentAdapter around the
                                // same online_data list is attached on every pass, so the last one
                                // attached covers every row added.
                                val rv = findViewById<RecyclerView?>(R.id.recycler_main_id)
                                if (rv != null) {
                                    rv.adapter = AccidentAdapter(online_data,applicationContext)

                                }

                            }


                        } else {

                            val obj = JSONArray(response)
                            val `object` = obj.getJSONObject(0)
                            try {
                                val b = Bundle()
                                b.putString("display_message_code",`object`.getString("code"))
                                b.putString("display_message",`object`.getString("message"))
                                val dialog = ValidationInfoDialogCommon.newInstance()
                                dialog.arguments = b
                                dialog.show(supportFragmentManager, "tag")
                            }catch (e:Exception){
                                Toast.makeText(applicationContext, `object`.getString("message"), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                } catch (e: JSONException) {
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }

            },
            Response.ErrorListener {
            }
        )

        // Add StringRequest to the RequestQueue
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)

    }



    /**
     * Holds one accident row as five strings, filled from the server keys listed above.
     */
    data class AccidentModel(
        val serial: String,
        val date: String,
        val title: String,
        val amount: String,
        val status: String
    )

}
