/*
 * Loads the driver's performance score from the server and shows it on a gauge, or acts on a
 * status code the server sends instead. onCreate reads driverId and sessionID from the
 * PREFERENCE_EMP preferences, builds the request URL from them and queues a Volley POST.
 * Everything after that happens in the response listener. A JSON object body moves the gauge. A
 * JSON array body is read for a code that either ends the session and opens SignUp, opens
 * DriverSurvey, or only shows the message in a ValidationInfoDialog. Back navigation returns to
 * Dashboard.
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
import androidx.core.app.ActivityOptionsCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.HashMap

class DashboardPerformance : AppCompatActivity() {

    /** One row of PerformanceAdapter: a field's actual value against its KPI, coloured by colorCode. */
    data class Performance(val field: String, val actualValue: String, val kpiValue: String, val colorCode: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_performance)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setSystemBarColor(this@DashboardPerformance, R.color.colorPrimaryDark)

        val sharedPreferences = this.getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        /**
         * The ids travel in the URL, not the body: with driverId "D7" and sessionID "S1" the URL
         * is API_PERFORMANCE + "D7&SID=S1", and a missing key adds an empty string. Network or
         * HTTP errors go to the error listener, which toasts the error's message, or the text
         * "null" when there is none.
         */
        val performanceRequest = object : StringRequest(Request.Method.POST, (Utility.API_PERFORMANCE + sharedPreferences.getString("driverId", "") + "&SID=" + sharedPreferences.getString("sessionID", "")),
            Response.Listener { res ->
                Log.d("perf", Utility.API_PERFORMANCE + sharedPreferences.getString("driverId", ""))
                // Volley delivers this listener on the main thread, so views and dialogs can be
                // used directly here.
                Log.d("perf", res.toString())
                // A plain object carries the gauge value; an array carries a status code and message
                if (!res.contains("[")) {
                    try {
                        val obj = JSONObject(res.toString())
                        val gaugeView = findViewById<Gauge>(R.id.gauge1)
                        // "value" must be a numeric string, because toFloat() throws on anything else
                        // (shown by the catch below).
                        gaugeView.moveToValue (obj.getString("value").toFloat())
                    } catch (e: Exception) {
                        // Any failure while parsing or moving the gauge ends here. For example,
                        // "value":"n/a" gives a NumberFormatException, and its message is toasted
                        // after a "*".
                        Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                    }

                } else {
                    try {
                        val jsonArray = JSONArray(res)
                        // Only the first element is read; an empty array throws a JSONException,
                        // which the outer catch handles.
                        val jsonObject = jsonArray.getJSONObject(0)
                        // Code "2" shows the message, and the dialog's action button ends the
                        // session.
                        if (jsonObject.getString("code") == "2") {
                            try {
                                val bundle = Bundle()
                                bundle.putString("display_message", jsonObject.getString("message"))
                                val dialog: ValidationInfoDialog = ValidationInfoDialog.newInstance()
                                dialog.setArguments(bundle)
                                dialog.setCallback(object : ValidationInfoDialog.Callback {
                                    override fun onActionClick(name: String) {
                                        // Writes session=false before leaving for SignUp; apply()
                                        // stores it asynchronously, so navigation does not wait
                                        // for the write.
                                        val editor = sharedPreferences.edit()
                                        editor.putBoolean("session", false)
                                        editor.apply()
                                        startActivity(Intent(this@DashboardPerformance, SignUp::class.java), ActivityOptionsCompat.makeCustomAnimation(this@DashboardPerformance, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle())
                                        finish()
                                    }
                                })
                                dialog.show(supportFragmentManager, "tag")
                            } catch (e: Exception) {
                                // If the dialog cannot be built or shown, the same message appears
                                // as a toast instead.
                                Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                            }

                        } else if (jsonObject.getString("code") == "3") {
                            // Code "3" sends the driver straight to DriverSurvey without any
                            // message; if starting it fails, the exception is swallowed.
                            try {
                                startActivity(Intent(this@DashboardPerformance, DriverSurvey::class.java), ActivityOptionsCompat.makeCustomAnimation(this@DashboardPerformance, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle())
                                finish()
                            } catch (e: Exception) {
                            }
                        } else {
                            // Any other code only informs: the callback does nothing, so the user
                            // stays on this screen after closing the dialog.
                            try {
                                val bundle = Bundle()
                                bundle.putString("display_message", jsonObject.getString("message"))
                                val dialog: ValidationInfoDialog = ValidationInfoDialog.newInstance()
                                dialog.setArguments(bundle)
                                dialog.setCallback(object : ValidationInfoDialog.Callback {
                                    override fun onActionClick(name: String) {}
                                })
                                dialog.show(supportFragmentManager, "tag")
                            } catch (e: Exception) {
                                Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: JSONException) {
                        // A malformed or empty array, or a missing "code" or "message", is only
                        // printed to the log, and the user sees nothing.
                        e.printStackTrace()
                    }
                }
            },
            Response.ErrorListener { res -> Toast.makeText(applicationContext, res.message.toString(), Toast.LENGTH_LONG).show() }) {
            // The POST carries no form parameters, because both ids are already in the URL.
            override fun getParams(): MutableMap<String, String> {
                return HashMap<String, String>()
            }
        }
        /**
         * If the singleton has no instance yet, the safe call skips queueing and no request is
         * made.
         */
        VolleySingleton.instance?.addToRequestQueue(performanceRequest)

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Returns to Dashboard with the same slide transition as DashboardOperation.
        startActivity(Intent(this@DashboardPerformance, Dashboard::class.java), ActivityOptions.makeCustomAnimation(this@DashboardPerformance, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle())
        finish()
    }

}
