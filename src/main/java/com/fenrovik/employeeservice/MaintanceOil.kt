/*
 * Shows the oil-service header and service slots for the driver whose driverId and sessionID are
 * kept in the "PREFERENCE_EMP" preferences. onCreate requests the slot list with a blank date and
 * the header, and each date picked in oilCal requests the slot list again. Both requests POST
 * through the shared Volley queue. A reply holding "serviceStatus" is read as a code and message
 * for ValidationInfoDialogCommon, with a toast if the dialog fails. Otherwise the slot reply fills
 * online_data, which the adapter is built over.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import kotlinx.android.synthetic.main.oil.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("UselessCallOnNotNull")
class MaintanceOil : AppCompatActivity() {
    /**
     * The same list instance is handed to each new MaintanceOilAdapter, so clearing or filling it
     * here changes what the adapter holds.
     */
    val online_data: ArrayList<Slot> = ArrayList()
    internal lateinit var rv: RecyclerView
    internal lateinit var adapter: MaintanceOilAdapter
    var currentDate: String = ""

    private var ascending: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.oil)
        // The toolbar's up arrow calls onBackPressed, so it leaves through the same dashboard path
        // as the back key.
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { _ ->
            onBackPressed()
        }
        val df = SimpleDateFormat("dd/MM/yyyy") // Format today's date
        currentDate = df.format(Date())
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)
        initializeViews()
        sendArrayRequest("")
        loadHeader()
        // Pulling to refresh only stops the spinner; no request is sent again.
        swip_to_refresh.setOnRefreshListener { swip_to_refresh.isRefreshing = false }
    }

    /**
     * The View parameter supplies the context for the picker. Any exception while building or
     * showing it is swallowed.
     */
    fun oilCal(v: View) {
        try {
            val dialog: DatePickerDialog
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            // Month is zero-based in DatePickerDialog, hence the +1, and the parts are not
            // zero-padded: day 5 with month index 2 gives "5/3/" followed by the year. The extra
            // minDate offset is 4*24*60*60*1000 = 345,600,000 ms, which still fits in an Int.
            dialog = DatePickerDialog(v.context,
                    DatePickerDialog.OnDateSetListener { _, mYear, mMonth, mDay ->
                        sendArrayRequest(mDay.toString() + "/" + (mMonth+1) + "/" + mYear)
                    }, year, month, day)
            // Only dates at least four days ahead can be picked
            dialog.datePicker.minDate = System.currentTimeMillis()+  (4 * 24 * 60 * 60 * 1000)
            dialog.show()
        } catch (e: Exception) {

        }

    }

    /**
     * The driver id and session id are joined straight into the URL. The reply must parse as a
     * JSON array, because both branches read its first object.
     */
    private fun loadHeader() {
        val prefs = this.getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        val strReq = StringRequest(Request.Method.POST, Utility.API_OIL_MAINTANCE_HEADER +
                prefs.getString("driverId", "") + "&SID=" + prefs.getString("sessionID", ""), Response.Listener { response ->
            zedLog("maintance", response)
            try {
                if (!response.contains("serviceStatus")) {
                    val jsonObject = JSONArray(response).getJSONObject(0)
                    try {
                        // If any of the three keys is missing, the inner catch stops here, and the
                        // fields set so far keep their new text while the rest stay unchanged.
                        data11.text = "" + jsonObject.getString("currentKm")
                        data22.text = "" + jsonObject.getString("lastServiceDate")
                        data33.text = "" + jsonObject.getString("nextServiceDate")
                    } catch (_: Exception) {
                    }
                } else {
                    val jsonObject = JSONArray(response).getJSONObject(0)
                    try {

                        val i = Bundle()
                        i.putString("display_message_code", jsonObject.getString("code"))
                        i.putString("display_message", jsonObject.getString("message"))
                        val dialog = ValidationInfoDialogCommon.newInstance()
                        dialog.arguments = i
                        dialog.show(supportFragmentManager, "tag")

                    } catch (e: Exception) {
                        // This fallback runs if building or showing the dialog throws. It still needs
                        // "message" in the object, else the outer catch shows the error.
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: JSONException) {
                // A reply that is not a JSON array lands here, shown with a leading "*".
                Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
            }
        }, Response.ErrorListener {
            // Network or HTTP failures reported by Volley come here rather than to the listener.
            Toast.makeText(applicationContext, it.message.toString(), Toast.LENGTH_LONG).show()
        })
        // The safe call means nothing is queued, and nothing is shown, if getInstance returns
        // null.
        VolleySingleton.getInstance()?.addToRequestQueue(strReq)

    }


    private fun initializeViews() {
        rv = findViewById(R.id.recycler_main_id)
        rv.layoutManager = LinearLayoutManager(this)

    }

    /**
     * After the default back handling, the dashboard is started with a slide animation and this
     * activity is finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this@MaintanceOil, DashboardOperation::class.java), ActivityOptions.makeCustomAnimation(this,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right).
                toBundle())
        finish()
    }

    /**
     * The date is added to the URL as given, so the first load sends "&date=" with nothing after
     * it.
     */
    private fun sendArrayRequest(date: String) {
        val prefs = this.getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        var groupObject: JSONObject
        val strReq = StringRequest(Request.Method.POST,
                Utility.API_OIL_MAINTANCE + prefs.getString("driverId", "") + "&type=LUB&date=" + date +
                        "&SID=" + prefs.getString("sessionID", ""), Response.Listener { response ->
            zedLog("oil", response)
            // The list is emptied as each reply arrives, so rows from an earlier date never mix
            // with the new reply; the shown list is told at once.
            online_data.clear()
            recycler_main_id.adapter?.notifyDataSetChanged()
            try {
                // This is a plain substring test on the raw text, so "[]" anywhere in the reply,
                // even nested, is taken as no records.
                if (response.contains("[]")) {
                    try {
                        val i = Bundle()
                        i.putString("display_message_code", "5")
                        i.putString("display_message", "No Records")
                        val dialog = ValidationInfoDialogCommon.newInstance()
                        dialog.arguments = i
                        dialog.show(supportFragmentManager, "tag")

                    } catch (e: Exception) {
                        Toast.makeText(applicationContext, "No Records", Toast.LENGTH_LONG).show()
                    }

                    // Returning here leaves online_data empty after the clear above.
                    return@Listener

                }
                // Any reply containing the text "serviceStatus" goes to the message branch,
                // whatever else it holds.
                if (!response.contains("serviceStatus")) {
                    Log.d("did2", "did2 = " + prefs.getString("driverId", ""))
                    val arr = JSONArray(response)
                    for (i in 0 until arr.length()) {
                        try {
                            // An element missing one of the four keys is skipped by the inner
                            // catch, and the loop goes on with the next.
                            groupObject = arr.getJSONObject(i)
                            val sNo = groupObject.getString("sNo")
                            val messageDesc = groupObject.getString("messageDesc")
                            val startTime = groupObject.getString("startTime")
                            val stopTime = groupObject.getString("stopTime")
                            // The fields are passed by position, so sNo becomes startDate and
                            // messageDesc becomes emptySlot. The date stored is the requested one,
                            // blank on the first load.
                            online_data.add(Slot(sNo, messageDesc, startTime, stopTime, date))
                        } catch (e: JSONException) {

                        }
                        if (recycler_main_id != null) {
                            // A new adapter is set after every element: with three elements it is
                            // built three times, and the last one sees all rows.
                            recycler_main_id.adapter = MaintanceOilAdapter(online_data, date)
                        }
                    }
                } else {
                    // As in loadHeader, the message fallback in the catch below still needs
                    // "message", else the outer catch reports the JSON error.
                    val jsonObject = JSONArray(response).getJSONObject(0)
                    try {

                        val i = Bundle()
                        i.putString("display_message_code", jsonObject.getString("code"))
                        i.putString("display_message", jsonObject.getString("message"))
                        val dialog = ValidationInfoDialogCommon.newInstance()
                        dialog.arguments = i
                        dialog.show(supportFragmentManager, "tag")

                    } catch (e: Exception) {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: JSONException) {
                Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
            }
        }, Response.ErrorListener {
            Toast.makeText(applicationContext, it.message.toString(), Toast.LENGTH_LONG).show()
        })
        VolleySingleton.getInstance()?.addToRequestQueue(strReq)

    }




    /**
     * Built only at the call above, where the positions map sNo, messageDesc, startTime, stopTime
     * and the request date onto these fields.
     */
    data class Slot(
            val startDate: String,
            val emptySlot: String,
            val startTime: String,
            val stopTime: String,
            val date: String)

}
