/*
 * Shows a list of annual requests for the stored employee, fetched by POST each time the screen
 * resumes or the user swipes to refresh. The request URL joins Utility.API_Annual with the
 * driverId and sessionID kept in the "PREFERENCE_EMP" preferences. A reply without "serviceStatus"
 * is read as a JSON array of rows, which fill online_data and are shown through AnnualAdapter. A
 * reply with it is read as an array whose first object holds a code and message, shown in a dialog
 * or a toast. Going back and opening a new form both start another activity with a slide animation
 * and finish this one.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlinx.android.synthetic.main.annual.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Annual : AppCompatActivity() {
    /**
     * One row of the list; each field keeps the raw string taken from the response.
     */
    data class AnnualModel(
        val serial: String,
        val date: String,
        val title: String,
        val amount: String,
        val status: String
    )
    internal lateinit var adapter: AnnualAdapter
    internal lateinit var rv: RecyclerView
    /**
     * Shared by the response handler, which empties and refills it, and by each AnnualAdapter
     * built from it, which reads this same list.
     */
    val online_data = ArrayList<AnnualModel>()
    private var ascending: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.annual)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        initializeViews()

        swip_to_refresh.setOnRefreshListener {
            // The spinner is stopped right away, before any reply arrives, so it never waits on
            // the network.
            swip_to_refresh.isRefreshing=false
            sendArrayRequest()
        }
    }



    private fun initializeViews() {
        rv = findViewById(R.id.recycler_main_id)
        rv.layoutManager = LinearLayoutManager(this)
    }


    /**
     * Default back handling runs first, then DashboardHR is started with a slide-in-left,
     * slide-out-right animation and this activity is finished, so back leads to that screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, DashboardHR::class.java), ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle())
        finish()
    }

    private fun sendArrayRequest() {
        // The id and session are appended to the base URL, the session after "&SID="; a key not
        // stored is replaced by "".
        var sh_Pref_EMP= this.getSharedPreferences("PREFERENCE_EMP", MODE_PRIVATE)
        val stringRequest = StringRequest(
            Request.Method.POST,
            Utility.API_Annual+sh_Pref_EMP.getString("driverId","")+"&SID="+sh_Pref_EMP.getString("sessionID",""), Response.Listener { response ->
                Log.d("ann",response)
                // Both swipe-to-refresh and onResume call this, so the list is emptied as each
                // response arrives to hold only it; the shown list is told at once.
                online_data.clear()
                recycler_main_id?.adapter?.notifyDataSetChanged()
                try {
                    // The branch is chosen on the raw text, not on parsed JSON, so a body
                    // containing "serviceStatus" anywhere goes to the message path.
                    if(!response.contains("serviceStatus")) {
                        val jsonObject = JSONArray(response)
                        val length = jsonObject.length()
                        for (i in 0 until length) {
                            try {
                                val jsonObject1: JSONObject = jsonObject.getJSONObject(i)
                                // Fields map as requestNo to serial, startDate to date, endDate to
                                // both title and amount, and status to status.
                                online_data.add(
                                    AnnualModel(
                                        jsonObject1.getString("requestNo"),
                                        jsonObject1.getString("startDate"),
                                        jsonObject1.getString("endDate"),
                                        jsonObject1.getString("endDate"),
                                        jsonObject1.getString("status"),
                                    )
                                )
                            } catch (e: JSONException) {
                                // entries with missing fields are skipped
                            }
                            // Runs once per element, so the adapter is replaced after each row
                            // with one over the whole shared list; an empty array sets none and
                            // the cleared list stays shown.
                            recycler_main_id?.adapter = AnnualAdapter(online_data, applicationContext)
                        }
                    }else{
                        var jsonObject = JSONArray(response)
                        // An empty array throws here, before the dialog is built (outer catch).
                        val jsonObjectD: JSONObject = jsonObject.getJSONObject(0)
                        try {
                            val arguments = Bundle()
                            arguments.putString("display_message_code", jsonObjectD.getString("code"))
                            arguments.putString("display_message", jsonObjectD.getString("message"))
                            val frag = ValidationInfoDialogCommon.newInstance()
                            frag.arguments=arguments
                            frag.show(supportFragmentManager, "tag")
                        }catch (ex:Exception){
                            // Used when the dialog cannot be shown; a missing "message" throws again
                            // here, to the outer catch.
                            Toast.makeText(applicationContext,jsonObjectD.getString("message"),Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: JSONException) {
                    // Any parse failure, including a body that is not a JSON array, shows the
                    // exception message prefixed by "*".
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { }
        )

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }
    fun newForm(view: View) {
        // Uses the same slide animation as back navigation and closes this list, so it is rebuilt
        // and refetched when reopened.
        startActivity(Intent(this, AnnualForm::class.java), ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle())
        finish()

    }
    override fun onResume() {
        super.onResume()
        // Also runs on first start, right after onCreate, so the list loads without a swipe.
        sendArrayRequest()
    }

}
