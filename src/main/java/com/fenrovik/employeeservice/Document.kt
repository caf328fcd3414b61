/*
 * Shows a list of documents fetched from the server with a GET request built from the driverId and
 * sessionID kept in the PREFERENCE_EMP preferences. onCreate sets up the toolbar and list, then
 * calls sendArrayRequest, which runs again on each swipe-to-refresh. Each reply falls into one of
 * three cases: one containing [] opens a "No Records" dialog, one containing serviceStatus opens a
 * dialog with the server's code and message, and any other is parsed into DocData rows in
 * online_data for DocumentAdapter. Going back always starts DashboardHR with a slide animation.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlinx.android.synthetic.main.my_doc.*
import org.json.JSONArray
import org.json.JSONException

class Document : AppCompatActivity() {
    /**
     * Set in initializeViews, which onCreate calls before sendArrayRequest, so it is ready before
     * any reply reads rv.adapter; reading a lateinit field before it is set throws.
     */
    internal lateinit var rv: RecyclerView

    internal lateinit var adapter: FineITCAdapter
    var mClient: CustomTabsClient? = null
    var mCustomTabsSession: CustomTabsSession? = null
    var customTabsIntent: CustomTabsIntent? = null
    var mCustomTabsServiceConnection: CustomTabsServiceConnection? = null
    /**
     * Rows from the last parsed reply. DocumentAdapter is handed this same list object, so it
     * reads the current contents rather than a snapshot.
     */
    val online_data = ArrayList<DocData>()

    /**
     * One document row, each field kept as the raw string from the JSON; every field has a
     * default, so DocData() can be built with no arguments.
     */
    data class DocData constructor(
        val employeeName: String="",
        val documentName: String="",
        val documentNumber: String="",
        val documentType: String="",
        val dateOfIssue: String="",
        val dateOfExpiry: String="",
        val message: String="")

    private var ascending = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_doc)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        // The navigation icon calls the overridden onBackPressed, so it also starts DashboardHR
        // rather than only closing this screen.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)
        initializeViews()
        sendArrayRequest()


        // The spinner is hidden straight away rather than when the reply arrives, then the same
        // request is sent again.
        swip_to_refresh.setOnRefreshListener {
            // REFRESH DATA
            swip_to_refresh.isRefreshing = false

            // RECALL YOUR REQUEST HERE
            sendArrayRequest()
        }

    }

    private fun initializeViews() {
        rv = findViewById(R.id.recycler_main_id)
        var layoutManager = LinearLayoutManager(this)
        rv.layoutManager = layoutManager




    }

    /**
     * Starts DashboardHR with a slide-in-from-left, slide-out-right animation, then finishes this
     * activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(this, DashboardHR::class.java), ActivityOptions.makeCustomAnimation(
                this, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }


    /**
     *  loads the document list from the server and shows it
     */
    private fun sendArrayRequest() {

        // The adapter reads the same private preference file. A missing key puts an empty string
        // into the URL.
        val pref: SharedPreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)

        // driverId goes straight after Utility.MY_DOC with no separator, followed by &SID= and the
        // session ID.
        val stringRequest = StringRequest(Request.Method.GET, Utility.MY_DOC + pref.getString("driverId", "") + "&SID=" + pref.getString("sessionID", ""),
            Response.Listener { response ->
                Log.d("doc", response)
                // Emptied when a reply arrives, so two loads in flight don't show each document twice.
                online_data.clear()
                // Tells the attached adapter at once that the list is now empty. Before the first
                // successful load rv.adapter is null, and this does nothing.
                rv.adapter?.notifyDataSetChanged()

                try {
                    // This is a substring test, not a parse. Any reply with the characters []
                    // anywhere takes this branch before the serviceStatus check.
                    if (response.contains("[]")) {
                        try {

                            val b = Bundle()
                            b.putString("display_message_code", "5")
                            b.putString("display_message", "No Records")

                            val dialog = ValidationInfoDialogCommon.newInstance()
                            dialog.setArguments(b)
                            dialog.show(supportFragmentManager, "tag")
                        } catch (ex: Exception) {
                            Toast.makeText(applicationContext, "No Records", Toast.LENGTH_LONG).show()
                        }
                    } else if (response.contains("serviceStatus")) {

                        // A status reply is read as an array whose first object holds code and
                        // message. If the reply cannot be parsed here, the outer JSONException
                        // handler shows a toast.
                        val jsonObject: JSONArray = JSONArray(response)
                        val mainObject = jsonObject.getJSONObject(0)
                        try {
                            val b = Bundle()
                            b.putString("display_message_code", mainObject.getString("code"))
                            b.putString("display_message", mainObject.getString("message"))

                            val dialog = ValidationInfoDialogCommon.newInstance()
                            dialog.setArguments(b)
                            dialog.show(supportFragmentManager, "tag")
                        } catch (ex: Exception) {
                            Toast.makeText(applicationContext, mainObject.getString("message"), Toast.LENGTH_LONG).show()
                        }
                    } else {
                        val jsonObject: JSONArray = JSONArray(response)
                        val size = jsonObject.length()
                        // Each element is parsed on its own. One missing any of the seven keys
                        // throws JSONException, is skipped without notice, and the rest still
                        // load. Example: three elements where the second lacks dateOfExpiry give
                        // two rows.
                        for (i in 0 until size) {
                            try {
                                val singleObject = jsonObject.getJSONObject(i)
                                val employeeName = singleObject.getString("employeeName")
                                val documentName = singleObject.getString("documentName")
                                val documentNumber = singleObject.getString("documentNumber")
                                val documentType = singleObject.getString("documentType")
                                val dateOfIssue = singleObject.getString("dateOfIssue")
                                val dateOfExpiry = singleObject.getString("dateOfExpiry")
                                val message = singleObject.getString("message")

                                online_data.add(DocData(employeeName, documentName, documentNumber, documentType, dateOfIssue, dateOfExpiry, message))

                            } catch (e: JSONException) {
                            }
                            // A new DocumentAdapter over online_data is attached on every pass of
                            // the loop, so the list ends up with one that sees every row parsed.
                            recycler_main_id?.adapter = DocumentAdapter(online_data, applicationContext)
                        }
                    }
                } catch (e: JSONException) {
                    // Shown when the reply is not a valid JSON array, with the parser's message
                    // prefixed by *.
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener {
                // Covers network and HTTP failures. A null message becomes the text "null" through
                // toString.
                Toast.makeText(applicationContext, it.message.toString(), Toast.LENGTH_LONG).show()
            }
        )
        // Access the RequestQueue through your singleton class.
        val volley = VolleySingleton.getInstance()
        // If getInstance returns null, the request is never queued and the list stays as it was.
        volley?.addToRequestQueue(stringRequest)

    }


    companion object {
        /**
         * Package of the browser whose Custom Tabs service DocumentAdapter.chromeTab binds to.
         */
        const val CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome"
    }

}
