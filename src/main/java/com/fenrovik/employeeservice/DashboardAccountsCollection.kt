/*
 * Lists collection records for the driver stored in preferences, one day at a time. At start it
 * formats today's date and loads it. The date picker and pull-to-refresh both reload through
 * loadData, with currentDate as the state shared by the picker, the refresh and the header text.
 * loadData sends a Volley request carrying the driver id, session id and date, and sorts the reply
 * three ways. A reply containing "[]" shows a no-records dialog. A reply without "serviceStatus"
 * is parsed into online_data and shown through CollectionAdapter. Any other reply shows the code
 * and message of its first object.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.dashboard_accounts_collections.*
import org.json.JSONArray
import org.json.JSONException

class DashboardAccountsCollection : AppCompatActivity() {


    internal lateinit var adapter: OutstandingAdapter
    internal lateinit var rv: RecyclerView
    var currentDate = ""
    /**
     * Holds the rows shown by CollectionAdapter; it is filled in place by the reply listener.
     */
    val online_data = ArrayList<CollectionData>()
    private var ascending = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_accounts_collections)
        setSupportActionBar(toolbar)

        // This gives zero-padded day and month, for example day 5 of month 3 becomes 05/03
        // followed by the four-digit year.
        val s = SimpleDateFormat("dd/MM/yyyy").format(Date())
        currentDate = s
        current_date.text = currentDate

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        rv = findViewById(R.id.recycler_main_id_collection)
        rv.layoutManager = LinearLayoutManager(this)
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)
        // On the first load rv has no adapter yet, so the null-safe notify in the listener does
        // nothing until a reply sets one.
        loadData(currentDate)

        swip_to_refresh.setOnRefreshListener {
            // The spinner is cleared at once rather than when the reply arrives.
            swip_to_refresh.isRefreshing = false
            // Refresh reloads currentDate: today, or the day last picked in the dialog.
            loadData(currentDate)
        }

    }




    /**
     * The picker always opens on the device's current date, not on the day last loaded.
     */
    fun collectionsCall(v: View) {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(
            v.context,
            DatePickerDialog.OnDateSetListener { p0, mYear, mMonth, mDay ->
                current_date.text = "$mDay/" + (mMonth+1) + "/$mYear"
                // mMonth is zero-based, hence the +1. Day and month are not padded here, so day 5
                // of month index 2 gives "5/3/" plus the year, unlike the padded onCreate format.
                currentDate = current_date.text.toString()
                loadData("$mDay/" + (mMonth+1) + "/$mYear")
            },
            year,
            month,
            day)
        datePickerDialog.show()
    }

    /**
     * Returns to the accounts menu the same way DashboardAccounts returns to Dashboard.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(this, DashboardAccounts::class.java),
            ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .toBundle()
        )
        finish()
    }

    private fun loadData(date : String) {
        zedLog("collection", date)
        // Missing preference keys fall back to empty strings, which are sent as they are.
        val sharedPreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        // The driver id, session id and date are concatenated into the URL without encoding.
        val request = StringRequest(Request.Method.POST, Utility.API_COLLECTION+sharedPreferences.getString("driverId","")+"&SID="+sharedPreferences.getString("sessionID", "")+"&date="+date,
            Response.Listener { response ->
                zedLog("collection",response)
                // The list is emptied as each reply arrives, so two days in flight don't mix, and
                // is refilled only from an array reply; the shown list is told at once.
                online_data.clear()
                // This is null-safe, so it is skipped until an adapter has been set.
                rv.adapter?.notifyDataSetChanged()

                try {
                    // This is a substring test, so any reply containing "[]" anywhere takes the
                    // no-records path, even if other data is present.
                    if (response.contains("[]")) {
                        try {

                            val args = Bundle()
                            args.putString("display_message_code","5")
                            args.putString("display_message","No Records : $date")
                            val dialog = ValidationInfoDialogCommon.newInstance()
                            dialog.setArguments(args)
                            dialog.show(supportFragmentManager, "tag")
                        } catch (e: Exception) {
                            // If showing the dialog throws, the same message falls back to a
                            // Toast.
                            Toast.makeText(
                                applicationContext,
                                "No Records : $date",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // Such a reply is assumed to be a JSON array; anything else makes
                        // JSONArray throw, which the outer catch reports.
                        if (!response.contains("serviceStatus")) {
                            val jsonArray = JSONArray(response)
                            for (i in 0 until jsonArray.length()) {
                                try {
                                    // A malformed item is dropped by the empty catch, and the
                                    // items after it are still added; for example, an object
                                    // without "month" is skipped.
                                    val collection = jsonArray.getJSONObject(i)
                                    val fieldName = collection.getString("fieldName")
                                    val day = collection.getString("day")
                                    val month = collection.getString("month")
                                    online_data.add(CollectionData(fieldName, day, month))
                                } catch (e: JSONException) {
                                }

                                // Get a reference to the RecyclerView
                                val recyclerView =
                                    findViewById<RecyclerView>(R.id.recycler_main_id_collection)

                                if (recyclerView != null) {
                                    recyclerView.adapter = CollectionAdapter(online_data)
                                };
                            }
                        } else {
                            // Service status reply: show its code and message
                            val jsonArray = JSONArray(response)
                            // The status reply is expected as an array whose first object holds
                            // "code" and "message"; a missing field throws a JSONException.
                            val status = jsonArray.getJSONObject(0)
                            try {
                                val args = Bundle()
                                args.putString("display_message_code",status.getString("code"))
                                args.putString("display_message",status.getString("message"))
                                val dialog = ValidationInfoDialogCommon.newInstance()
                                dialog.setArguments(args)
                                dialog.show(supportFragmentManager, "tag")
                            } catch (e: Exception) {
                                // This reads "message" again, so it throws to the outer catch if that
                            // field is missing.
                                Toast.makeText(applicationContext, status.getString("message"), Toast.LENGTH_LONG).show()

                            }
                        }
                    }
                } catch (e: JSONException) {
                    // The parser's message is shown with a "*" prefix.
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }

            },
            Response.ErrorListener {

            })
        // If getInstance returns null, nothing is sent. Network errors reach an empty
        // ErrorListener, so the list keeps whatever it last showed.
        VolleySingleton.getInstance()?.addToRequestQueue(request)


    }

}
