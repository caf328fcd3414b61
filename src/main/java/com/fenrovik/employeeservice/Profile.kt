/*
 * Shows the user's profile as field-name and value rows fetched from the server. onCreate sets up
 * the toolbar and list, then posts a request built from ids stored in the PREFERENCE_EMP
 * preferences. The response listener either shows a message dialog for an empty result or a
 * service error, or parses the JSON array into online_data and attaches a ProfileAdapter over that
 * same list. Leaving the screen opens Dashboard.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONArray
import org.json.JSONException

class Profile : AppCompatActivity() {

    data class ProfileList(val fieldName : String, val value : String)

    /**
     * Filled by the response listener and handed by reference to ProfileAdapter, so the adapter
     * reads whatever this list holds.
     */
    val online_data = ArrayList<Profile.ProfileList>()
    internal lateinit var adapter : ProfileAdapter

    internal lateinit var rv:RecyclerView
    private var ascending = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        // Routes the toolbar arrow through onBackPressed, so both exits take the same Dashboard
        // transition.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)


        initializeViews()
        sendArrayRequest()
    }

    private fun initializeViews() {
        rv = findViewById<RecyclerView>(R.id.recycler_main_id1)
        rv.layoutManager = LinearLayoutManager(this)
    }


    override fun onBackPressed() {
        super.onBackPressed()
        val transitionBundle = ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle()
        startActivity(Intent(this, Dashboard::class.java), transitionBundle)
        finish()
    }

    private fun sendArrayRequest() {
        val sharedPreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        // Cleared first so that a repeated request does not append duplicate rows.
        online_data.clear()

        // The driver id and session id read from preferences are concatenated into the URL as
        // query text.
        val stringRequest = StringRequest(Request.Method.POST, Utility.API_PROFILE + sharedPreferences.getString("driverId", "") + "&SID=" + sharedPreferences.getString("sessionID", ""),
            Response.Listener { response ->
                try {
                    // Any response whose text contains [] anywhere is treated as having no
                    // records; this check runs before the serviceStatus and data branches.
                    if(response.contains("[]")) {
                        try {
                            val bundle = Bundle()
                            bundle.putString("display_message_code", "5")
                            bundle.putString("display_message", "No Records ")
                            val newFrag = ValidationInfoDialogCommon.newInstance()
                            newFrag.arguments = bundle
                            newFrag.show(supportFragmentManager, "tag")
                        } catch (ex: java.lang.Exception) {
                            Toast.makeText(applicationContext, "No Records", Toast.LENGTH_LONG).show()
                        }
                    } else if(response.contains("serviceStatus")) { //Service Exception/Error
                        // The error payload is read as an array whose first object supplies code
                        // and message; a non-array response throws JSONException, which the outer
                        // catch turns into a toast.
                        val jsonArray  = JSONArray(response)
                        val jsonObject = jsonArray.getJSONObject(0)

                        try {
                            val bundle = Bundle()
                            bundle.putString("display_message_code", jsonObject.getString("code"))
                            bundle.putString("display_message", jsonObject.getString("message"))
                            val newFrag = ValidationInfoDialogCommon.newInstance()
                            newFrag.arguments = bundle
                            newFrag.show(supportFragmentManager, "tag")
                        } catch (ex: java.lang.Exception) {
                            // Falls back to a toast with the same message if showing the dialog
                            // throws; if "message" is missing, the outer catch shows the error.
                            Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                        }
                    } else {
                        val jsonarray = JSONArray(response)

                        for (i in 0 until jsonarray.length()) {
                            try {
                                // getString throws JSONException when fieldName or value is
                                // missing, so only that entry is dropped and the loop continues.
                                val jsonObject = jsonarray.getJSONObject(i)
                                val fieldName = jsonObject.getString("fieldName")
                                val value = jsonObject.getString("value")


                                online_data.add(ProfileList(fieldName, value))

                            } catch (e: JSONException) {
                                // skip malformed entry
                            }

                            // Attaches a fresh ProfileAdapter over online_data; the safe call
                            // skips this if the view id is not in the current layout.
                            findViewById<RecyclerView>(R.id.recycler_main_id1)?.adapter = ProfileAdapter(online_data)
                        }
                    }
                } catch (e: JSONException) {
                    // The leading asterisk marks a parse failure, as distinct from the network
                    // error toast below.
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }
            }, Response.ErrorListener { Toast.makeText(applicationContext, it.message.toString(), Toast.LENGTH_LONG).show() })

        // If getInstance returns null, the safe call means the request is never queued and neither
        // listener runs.
        val requestQueue = VolleySingleton.getInstance()
        requestQueue?.addToRequestQueue(stringRequest)
    }

}
