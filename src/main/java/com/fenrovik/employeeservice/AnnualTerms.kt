/*
 * Shows a list of annual terms fetched from the server and lets the user agree to them. On
 * creation and on each swipe-to-refresh, loadData posts a request built from the driverId and
 * sessionID kept in the PREFERENCE_EMP preferences. It then either shows a dialog for an empty or
 * status reply, or fills online_data from a JSON array and installs an AnnualTermsAdapter over it.
 * Checking the terms box posts an agree request with the same credentials, and a messageCode of
 * "0" opens Annual and closes this screen. Both requests go through VolleySingleton's queue, so
 * their results are handled later in the listener callbacks.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AnnualTerms : AppCompatActivity() {

    var currentDate = ""
    /**
     * Shared row list: loadData fills it and AnnualTermsAdapter reads it by reference, so changes
     * here show after the adapter is notified or replaced.
     */
    val online_data = ArrayList<AnnualTerms.TermData>()

    /**
     * One row of the terms list; each field is read from the response key of the same name.
     */
    data class TermData(val serialNumber: String, val conditionName: String, val details: String)

    internal lateinit var rv: RecyclerView
    internal lateinit var adapter: OutstandingAdapter
    private var ascending = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.annual_terms)
        // The toolbar becomes the action bar with an up arrow, and its navigation click is routed
        // to onBackPressed so it also ends at DashboardHR.
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        // Only the layout manager is set here; the adapter is attached later, when term data
        // arrives.
        rv = findViewById(R.id.recycler_main_id_collection)
        val llm = LinearLayoutManager(this)
        rv.layoutManager = llm

        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)
        loadData()

        //---Refresh layout----------
        val mSwipe = findViewById<SwipeRefreshLayout>(R.id.swip_to_refresh)
        mSwipe.setOnRefreshListener {
            // The spinner is hidden at once rather than when the reply comes, so the refresh shows
            // no progress while loadData runs.
            mSwipe.isRefreshing = false
            loadData()
        }

       // Only a change to checked sends a request; unchecking does nothing, and each new check
       // sends another request.
       val terms = findViewById<CheckBox>(R.id.terms)
        terms.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                Log.d("isChecked", "clicked")
                val preferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
                // URL is the agree endpoint followed by driverId, then "&SID=" and sessionID, with
                // "" used for any missing key.
                val stringRequest = object : StringRequest(com.android.volley.Request.Method.POST, Utility.API_ANNUAL_Agree + preferences.getString("driverId", "") + "&SID=" + preferences.getString("sessionID", ""),
                    Response.Listener<String> { response ->
                        zedLog("collection_ischked", response)
                        try {
                            val jsonObject = JSONObject(response)
                            // Only messageCode "0" navigates. Other codes leave the screen
                            // unchanged; unparsable bodies and network errors show a message.
                            if (jsonObject.getString("messageCode") == "0") {

                                val intent = Intent(this@AnnualTerms, Annual::class.java)
                                val activityOptions = ActivityOptions.makeCustomAnimation(this@AnnualTerms, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                                startActivity(intent, activityOptions.toBundle())
                                // Finishing removes this screen from the back stack, so back from
                                // Annual does not return here.
                                finish()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                        }
                    }, Response.ErrorListener { error ->
                        Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG).show()
                    }) {
                }

                // With the safe call, no request is sent when getInstance returns null.
                VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
            }});
    }

    /**
     * The default back handling runs first, then DashboardHR is started with a slide animation and
     * this activity is finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this@AnnualTerms, DashboardHR::class.java)
        val activityOptions = ActivityOptions.makeCustomAnimation(this@AnnualTerms, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        startActivity(intent, activityOptions.toBundle())
        finish()
    }

    private fun  loadData() {
        val preferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        // Same URL scheme as the agree request, but built on the terms endpoint.
        val stringRequest = object : StringRequest(Method.POST,Utility.API_ANNUAL_TERMS + preferences.getString("driverId", "") +"&SID="+ preferences.getString("sessionID", ""),
            Response.Listener<String> { response ->
                zedLog("collection", response)
                // Cleared when the reply arrives so a refresh does not append duplicate rows. The
                // adapter holds this same list, not a copy, and is told at once.
                online_data.clear()
                findViewById<RecyclerView>(R.id.recycler_main_id_collection)?.adapter?.notifyDataSetChanged()

                try {
                    // Any body containing the text "[]" anywhere is treated as having no records,
                    // and this is checked before serviceStatus.
                    if (response.contains("[]")) {
                        try {
                            val bundle = Bundle()
                            bundle.putString("display_message_code", "5")
                            bundle.putString("display_message", "No Records ")
                            val dialogFragment = ValidationInfoDialogCommon.newInstance()
                            dialogFragment.arguments = bundle
                            // The dialog reads the code and message from its arguments bundle.
                            dialogFragment.show(supportFragmentManager, "tag")

                        } catch (e: Exception) {
                            Toast.makeText(applicationContext, "No Records", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        // A body mentioning serviceStatus is parsed as an array whose first object
                        // holds code and message; if parsing fails, the outer catch shows the
                        // error.
                        if (response.contains("serviceStatus")) {
                                val obj = JSONArray(response).getJSONObject(0)
                                try {
                                    val bundle = Bundle()
                                    bundle.putString("display_message_code", obj.getString("code"))
                                    bundle.putString("display_message", obj.getString("message"))
                                    val dialogFragment = ValidationInfoDialogCommon.newInstance()
                                    dialogFragment.arguments = bundle
                                    dialogFragment.show(supportFragmentManager, "tag")
                                }
                                catch (e: Exception) {
                                    // Fallback when the dialog cannot be shown. It reads message
                                    // again; if that key is absent, the catch below shows the error.
                                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_LONG).show()
                                }

                        } else {
                            // Otherwise the body is expected to be an array of term objects.
                            val array = JSONArray(response)
                            for (i in 0 until array.length()) {
                                try {
                                    val obj = array.getJSONObject(i)
                                    // An object missing any of the three keys throws and is
                                    // skipped by the empty catch, so only that row is dropped.
                                    online_data.add(TermData(obj.getString("serialNumber"), obj.getString("conditionName"), obj.getString("details")))
                                } catch (ex: JSONException) {
                                }

                                // The adapter is replaced after every row, each time over the same
                                // list; for three rows it is set three times and the last one
                                // shows all three.
                                if (findViewById<RecyclerView>(R.id.recycler_main_id_collection) != null) {
                                    findViewById<RecyclerView>(R.id.recycler_main_id_collection).adapter =
                                        AnnualTermsAdapter(online_data)}
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // Only JSONException is caught here; the message is shown with a leading "*".
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }
            }, Response.ErrorListener { error ->
                Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG).show()
            }) {}

        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }



}
