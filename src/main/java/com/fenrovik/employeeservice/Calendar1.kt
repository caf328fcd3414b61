/*
 * Shows a calendar screen that loads events from the server and marks them on a CustomCalendar.
 * onCreate sets up the toolbar and the back arrow and then calls sendArrayRequest. That method
 * builds a URL from the stored driverId and sessionID and queues a POST through VolleySingleton.
 * The reply takes one of three paths. "[]" shows a "No Records" dialog, a "serviceStatus" reply
 * shows the server's code and message, and anything else is parsed as an array of dated events.
 * Going back always opens Dashboard and closes this screen.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.riontech.calendar.CustomCalendar
import java.text.SimpleDateFormat
import org.json.JSONArray
import org.json.JSONException

class Calendar1 : AppCompatActivity() {

    private var ascending = true
    internal lateinit var rv: RecyclerView
    internal lateinit var adapter: CalendarAdapter
    private var customCalendar: CustomCalendar? = null
    val online_data = ArrayList<Calendar1.Outstanding>()

    /**
     * One row of text for CalendarAdapter, which shows serial, outstanding and outstandingAmount
     * as serial, title and amount.
     */
    data class Outstanding(val serial:String,
                           val outstandingAmount:String,
                           val outstanding:String
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        customCalendar = findViewById<CustomCalendar>(R.id.customCalendar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        // The toolbar arrow goes through onBackPressed, so both back paths end on Dashboard.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // For set background color of status bar
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        sendArrayRequest()

    }

    /**
     * Dashboard is started with a slide-in-left and slide-out-right animation. finish() then
     * closes this activity after that start.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
                Intent(this, Dashboard::class.java),
                ActivityOptions.makeCustomAnimation(
                        this,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                )
                        .toBundle()
        )
        finish()
    }


    private fun sendArrayRequest() {
        // Assigned to a fresh Bundle just before each use in the branches below, so it is never
        // read uninitialised.
        lateinit var mlocalBundle: Bundle

        val sharedPreference = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        online_data.clear()

        // The URL is API_CALENDAR, then the driverId, then "&SID=" and the sessionID. A missing
        // preference becomes an empty string. For example, driverId "42" and sessionID "ab" give
        // API_CALENDAR + "42&SID=ab".
        val url_api = Utility.API_CALENDAR + sharedPreference.getString("driverId", "") + "&SID=" + sharedPreference.getString("sessionID", "")

        val request = StringRequest(Request.Method.POST, url_api,
            Response.Listener<String> { response ->
                Log.d("cal01",url_api)
                Log.d("cal01",response)

                try {
                    // This is a substring test, so any body that contains "[]" anywhere takes the
                    // no-records path, not only an empty array.
                    if (response.contains("[]"))
                    {

                        try {

                            mlocalBundle = Bundle()
                            mlocalBundle.putString("display_message_code", "5")
                            mlocalBundle.putString("display_message", "No Records ")

                            val locDialog = ValidationInfoDialogCommon.newInstance()
                            locDialog.arguments = mlocalBundle
                            locDialog.show(supportFragmentManager, "tag")

                        }
                        catch (e: Exception) {
                            // If showing the dialog throws, the same message falls back to a
                            // toast.
                            Toast.makeText(this.applicationContext,"No Records",Toast.LENGTH_LONG).show()
                        }
                    }
                    else
                    {
                        // A reply containing "serviceStatus" is a status or error reply. Only the
                        // first array element's code and message are shown.
                        if (response.contains("serviceStatus"))
                        {
                            val res = JSONArray(response)
                            val jsonobj = res.getJSONObject(0)

                            try {

                                mlocalBundle = Bundle()
                                mlocalBundle.putString("display_message_code", jsonobj.getString("code"))
                                mlocalBundle.putString("display_message", jsonobj.getString("message"))

                                val locDialog = ValidationInfoDialogCommon.newInstance()
                                locDialog.arguments = mlocalBundle
                                locDialog.show(supportFragmentManager, "tag")

                            }
                            catch (e: Exception) {
                                // getString can throw JSONException here too, which the outer
                                // catch turns into a toast.
                                Toast.makeText(this.applicationContext,jsonobj.getString("message"),Toast.LENGTH_LONG).show()
                            }

                        }
                        else {
                            var array = JSONArray(response)

                            for (i in 0 until array.length()) {
                                try {

                                    val jsonObject = array.getJSONObject(i)

                                    // Each entry's date goes from dd/MM/yyyy to yyyy-MM-dd before
                                    // it is used as the calendar key.
                                    val inputFormat = SimpleDateFormat("dd/MM/yyyy")
                                    val date = inputFormat.parse(jsonObject.getString("date"))

                                    val outputFormat = SimpleDateFormat("yyyy-MM-dd")
                                    val cal_date: String = outputFormat.format(date)

                                    // Relies on onCreate having set customCalendar before the
                                    // request was sent. Each entry adds one event built from its
                                    // header, content and converted date.
                                    customCalendar!!.addAnEvent(cal_date, 1,
                                        TestUtil().getEventDataList(1,jsonObject.getString("header"),jsonObject.getString("content"),cal_date))


                                    Log.d("cal02", "calend message 0012")

                                }
                                catch (e: Exception) {
                                    // entries with missing fields or a date not in dd/MM/yyyy are skipped
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // This covers a reply that is not a JSON array, and a status reply without
                    // code or message. The error text is shown prefixed with "*".
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }

            },
            Response.ErrorListener {
                // Volley network or server failures land here. A null message shows as the text
                // "null".
                Toast.makeText(applicationContext, it.message.toString(), Toast.LENGTH_LONG).show()
            })

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance()?.addToRequestQueue(request)

    }
}
