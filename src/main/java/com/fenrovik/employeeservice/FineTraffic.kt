/*
 * Shows the logged-in driver's traffic fines as a list, plus a total, paid and balance summary. It
 * uses the driverId and sessionID kept in the PREFERENCE_EMP preferences. onCreate sets up the
 * toolbar and list, then sends two independent Volley POST requests, one for each section, and
 * swipe-to-refresh sends both again. Each reply is either a JSON array of data or, when its body
 * contains serviceStatus, an array whose first object carries a code and message shown in
 * ValidationInfoDialogCommon, with a Toast as fallback. Leaving by the toolbar or the back key
 * opens DashboardFineEnquiry and closes this screen.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import kotlinx.android.synthetic.main.fine_traffic.*
import org.json.JSONArray
import org.json.JSONException

class FineTraffic : AppCompatActivity() {

    /**
     * Emptied each time sendArrayRequest's reply arrives, so a refresh replaces the rows instead of
     * appending to them.
     */
    val online_data = ArrayList<FineTrafficModel>()

    /**
     * One fine row; all seven fields are the reply's strings as sent, with no number or date
     * parsing.
     */
    data class FineTrafficModel(val serial:String,val date:String,val title:String,val amount:String,val paid:String,val bal:String,val status:String) {
        // Prints under the label FineTraffic rather than the generated FineTrafficModel, listing
        // the same seven fields.
        override fun toString(): String {
            return "FineTraffic(serial=$serial, date=$date, title=$title, amount=$amount, paid=$paid, bal=$bal, status=$status)"
        }
    }

    internal lateinit var adapter:FineTrafficAdapter
    /**
     * Set by initializeViews and read by the request listeners, so onCreate must call
     * initializeViews before sendArrayRequest.
     */
    internal lateinit var rv:RecyclerView


    private  var ascending = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fine_traffic)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Routes the toolbar's up arrow through onBackPressed, so both ways out reach
        // DashboardFineEnquiry alike.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        Utility.setSystemBarColor(this,R.color.colorPrimaryDark)
        initializeViews()
        sendArrayRequest()
        loadSummary()
        swip_to_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Hides the spinner at once instead of waiting for the replies, which arrive later
                // on their own.
                swip_to_refresh.isRefreshing=false
                sendArrayRequest()
                loadSummary()
            }

        })
    }

    /**
     * Fills data1 to data3 from the first object of the summary reply. Example: with driverId 42
     * and sessionID abc the URL is API_SUMMAERY_TRAFFIC followed by 42&SID=abc; missing
     * preferences leave empty strings in those places.
     */
    private fun loadSummary(){
        val pref = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        val mStringRequest = StringRequest(Request.Method.POST, Utility.API_SUMMAERY_TRAFFIC+pref.getString("driverId","")+"&SID="+pref.getString("sessionID",""),
            object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    zedLog("accident", response)
                    try {
                        // A plain substring test on the raw body, so the text serviceStatus
                        // anywhere in it selects the message branch.
                        if (!response.contains("serviceStatus")) {
                            // Parsed before the inner try, so a body that is not a JSON array, or an
                            // empty array, goes to the outer catch.
                            val json = JSONArray(response)
                            val jsonObject = json.getJSONObject(0)

                            // A missing total, paid or balance key is swallowed here; labels set
                            // before that key keep their new text and the rest stay as they were.
                            try {
                                data1.text = "Total : "+jsonObject.getString("total")
                                data2.text = "Paid : "+jsonObject.getString("paid")
                                data3.text = "Balance : "+jsonObject.getString("balance")
                            } catch (e:Exception){

                            }



                        }else{
                            // The message reply is read as an array too, and its first object must
                            // hold code and message.
                            val json = JSONArray(response)
                            val jsonObject = json.getJSONObject(0)

                            try {
                                val bundle = Bundle()
                                bundle.putString("display_message_code", jsonObject.getString("code"))
                                bundle.putString("display_message", jsonObject.getString("message"))
                                val dialogFragment: ValidationInfoDialogCommon = ValidationInfoDialogCommon.newInstance()
                                dialogFragment.setArguments(bundle)
                                dialogFragment.show(supportFragmentManager, "tag")
                            }catch (e:java.lang.Exception){

                                // Used when the dialog cannot be shown. Reading "message" again here
                                // throws to the outer catch if that key was the one missing.
                                Toast.makeText(applicationContext,jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: JSONException) {
                        // Shows the parser's own message after an asterisk, for a body that is not
                        // an array or lacks a key read outside the inner tries.
                        Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                    }
                }
            },
            object : Response.ErrorListener {

                override fun onErrorResponse(error: VolleyError) {

                }
            })

        // Adding String request to request queue
        VolleySingleton.getInstance()?.addToRequestQueue(mStringRequest)
    }
    /**
     * Only the layout manager is set here; the list gets its adapter once a fine reply is parsed.
     */
    private fun initializeViews() {
        rv = findViewById(R.id.recycler_main_id)
        rv.layoutManager = LinearLayoutManager(this)

    }
    /**
     * super.onBackPressed runs first, then DashboardFineEnquiry starts with a slide-in-left,
     * slide-out-right animation and this activity is finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val i = Intent(this, DashboardFineEnquiry::class.java)
        val activityOptions =
            ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        startActivity(i, activityOptions.toBundle())
        finish()

    }

    /**
     * Fills online_data from the fine reply and attaches a FineTrafficAdapter over it; the URL is
     * built as in loadSummary but from API_FINE_TRAFFIC.
     */
    private fun sendArrayRequest(){
        val pref = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        val mStringRequest = StringRequest(Request.Method.POST, Utility.API_FINE_TRAFFIC+pref.getString("driverId","")+"&SID="+pref.getString("sessionID",""),
            object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    // Emptied as the reply arrives, so two refreshes in flight don't list each fine
                    // twice; the shown list is told at once.
                    online_data.clear()
                    // The safe call matters before the first parsed reply, when no adapter is
                    // attached yet.
                    rv.adapter?.notifyDataSetChanged()

                    try {
                        if (!response.contains("serviceStatus")) {
                            val json = JSONArray(response)

                            // Each element is read in its own try, so one missing any of the seven
                            // keys is skipped and the rest are kept. Example: three fines where
                            // the second lacks balance give two rows.
                            for (i in 0 until json.length()) {
                                try {
                                    val jsonObject = json.getJSONObject(i)
                                    online_data.add(FineTrafficModel(jsonObject.getString("fineNo"),jsonObject.getString("fineDate"),jsonObject.getString("fineType"),jsonObject.getString("fineAmount"),jsonObject.getString("paidAmount"),jsonObject.getString("balance"),
                                    jsonObject.getString("status")))

                                } catch (e:JSONException){

                                }
                                // Sits inside the loop, so a new adapter is attached for each
                                // element; all of them wrap the same online_data, so the last one
                                // shows every row. An empty array attaches none, and the earlier
                                // adapter, already notified of the cleared list, shows nothing.
                                recycler_main_id?.apply {

                                    adapter= FineTrafficAdapter(
                                        online_data,
                                        applicationContext
                                    )
                                }
                            }
                        }else{

                            val json = JSONArray(response)
                            val jsonObject = json.getJSONObject(0)

                            try {
                                val bundle = Bundle()
                                bundle.putString("display_message_code", jsonObject.getString("code"))
                                bundle.putString("display_message", jsonObject.getString("message"))
                                val dialogFragment: ValidationInfoDialogCommon = ValidationInfoDialogCommon.newInstance()
                                dialogFragment.setArguments(bundle)
                                dialogFragment.show(supportFragmentManager, "tag")
                            }catch (e:java.lang.Exception){

                                // Same fallback as in loadSummary; a missing message key throws
                                // here to the outer catch.
                                Toast.makeText(applicationContext,jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                            }

                        }
                    } catch (e: JSONException) {
                        Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                    }
                }
            },
            object : Response.ErrorListener {

                override fun onErrorResponse(error: VolleyError) {

                }
            })

        // Adding String request to request queue
        VolleySingleton.getInstance()?.addToRequestQueue(mStringRequest)
    }

}
