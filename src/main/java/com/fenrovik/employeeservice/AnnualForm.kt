/*
 * Runs an annual leave request form, where the user picks a start date and types a number of days,
 * and the screen fills in the balance and end date from the server before the form is submitted.
 * Picking a date posts the date to the balance endpoint and writes earnedDays into the balance
 * field. It then re-sets the days text, so the watcher posts start date, balance and days to the
 * end-date endpoint and writes endDate into to_date. The submit button asks for confirmation
 * first, and only a "yes" reaches loadData, which posts every field to the save endpoint. Each
 * request carries driverId and sessionID from the PREFERENCE_EMP preferences in its URL and goes
 * through the shared Volley queue.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.Calendar

import org.json.JSONObject

/**
 * Both the back path and a successful save start Annual with a slide animation and finish this
 * activity, so this form does not stay behind it on the back stack.
 */
class AnnualForm : AppCompatActivity() {
    internal lateinit var list: ArrayList<String>
    internal lateinit var adapter: ArrayAdapter<String>
    /**
     * Holds the picked start date as day-month-year joined by dashes, the same text sent to
     * findBal, and stays empty until a date is picked.
     */
    var globalFrom = ""
    // The end-date request still in flight; a newer one cancels it, so only the last count's
    // end date is shown.
    private var endDateRequest: StringRequest? = null


    /**
     * Only wires up the toolbar, the days watcher and the submit button; requests start later,
     * from typing days, from picking a date or from confirming a submit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.annual_form)


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        // The up arrow runs the same path as the back key, so it also reopens Annual.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        val editText = findViewById<EditText>(R.id.days1)
        editText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // This fires on every non-empty edit, so typing "12" sends one request for days=1
                // and another for days=12; the second cancels the first, so to_date shows the
                // end date of 12 days. An emptied field sends nothing and leaves the old end date.
                if (s.isNotEmpty()) {
                    val sharedPreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)

                    // Logs the same URL as the request below, minus the SID part.
                    Log.d(
                        "annualx",
                        Utility.API_Annual_end_date + sharedPreferences.getString(
                            "driverId",
                            ""
                        ).toString()+ "&startDate="+findViewById<TextView>(R.id.from_date).text.toString()+"&balance="+findViewById<TextView>(R.id.balance).text.toString()+"&days="+findViewById<EditText>(R.id.days1).text.toString().toInt()
                    )
                    // startDate is from_date's slash text as displayed, and days goes through
                    // toInt, so a typed "07" is sent as days=7.
                    val stringRequest = object : StringRequest(
                        Method.POST,
                        Utility.API_Annual_end_date + sharedPreferences.getString(
                            "driverId",
                            ""
                        ).toString()+"&startDate="+findViewById<TextView>(R.id.from_date).text.toString()+"&balance="+findViewById<TextView>(R.id.balance).text.toString()+"&days="+findViewById<EditText>(R.id.days1).text.toString().toInt()+"&SID=" + sharedPreferences.getString(
                            "sessionID",
                            ""
                        ) + "",
                        Response.Listener { response ->
                            Log.d("annualx", response + "")

                            var data: JSONObject

                            // A reply that is not JSON or has no endDate is only printed, and
                            // to_date keeps whatever it showed before.
                            try {
                                data = JSONObject(response)
                                findViewById<TextView>(R.id.to_date).text =
                                    data.getString("endDate")

                            } catch (e: org.json.JSONException) {
                                e.printStackTrace()
                            }

                        },
                        Response.ErrorListener { error ->
                            Toast.makeText(
                                applicationContext,
                                error.message.toString(),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    ) {
                        // Every value travels in the URL query, so the POST body carries no form
                        // fields.
                        override fun getParams(): MutableMap<String, String> {
                            var params: HashMap<String, String> = HashMap<String, String>()
                            return params
                        }


                    }

                    endDateRequest?.cancel()
                    endDateRequest = stringRequest
                    // getInstance is null-checked with ?., and on null the request is not queued
                    // and nothing is shown.
                    VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)


                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })


        // The dialog gets an empty display_message, and only a callback name equal to "yes"
        // submits; any exception while building or showing the dialog is swallowed.
        this@AnnualForm.findViewById<Button>(R.id.annual_btn).setOnClickListener {
            Utility.vibratorOnClick(applicationContext)
            try {
                val bundle = Bundle()
                bundle.putString("display_message", "")
                var validationInfoDialogConfirm = ValidationInfoDialogConfirm.newInstance()
                validationInfoDialogConfirm.arguments = bundle
                validationInfoDialogConfirm.setCallback(object :
                    ValidationInfoDialogConfirm.Callback {
                    override fun onActionClick(name: String) {
                        if (name == "yes") {
                            loadData()
                        }

                    }

                })
                validationInfoDialogConfirm.show(supportFragmentManager, "tag")
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Reads from_date, days, to_date and balance exactly as they are on screen when confirmed and
     * posts them in the URL; days is sent as raw text here, so "07" stays "07", unlike the
     * watcher's parsed value.
     */
    fun loadData() {
        val sharedPreference = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        var api =
            Utility.API_Annual_SAVE + sharedPreference.getString("driverId", "").toString()+"&startDate="+findViewById<TextView>(R.id.from_date).text.toString()+"&days="+findViewById<EditText>(R.id.days1).text.toString()+"&endDate="+findViewById<TextView>(R.id.to_date).text.toString()+"&balance="+findViewById<TextView>(R.id.balance).text.toString()+"&SID=" + sharedPreference.getString(
                "sessionID",
                ""
            )

        val stringRequest = object : StringRequest(
            Method.POST,
            api,
            Response.Listener { response ->

                var data: JSONObject

                try {
                    data = JSONObject(response)
                    // A messageCode of "1" shows the server's messageDesc and keeps the form open.
                    // Any other code is treated as saved and returns to the list. If messageCode
                    // is missing, getString throws and the outer catch shows the error.
                    if ((data.getString("messageCode").equals("1"))) {
                        // If the message dialog cannot be built or shown, the same server text
                        // falls back to a toast, and the form stays open either way.
                        try {
                            // Inside the Volley listener lambda, this still refers to the
                            // activity, which the dialog builder needs as its context.
                            val dialogBuilder = AlertDialog.Builder(this)
                            val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                            val dialogView = inflater.inflate(R.layout.dialog_show_message, null)
                            dialogBuilder.setView(dialogView)

                            val alertDialog = dialogBuilder.create()

                            dialogView.findViewById<TextView>(R.id.idDialogTitle).text = "Message"
                            dialogView.findViewById<TextView>(R.id.idDialogDescription).text = data.getString("messageDesc")
                            dialogView.findViewById<Button>(R.id.idMessageOkButton).setOnClickListener { alertDialog.dismiss() }
                            alertDialog.show()


                        } catch (e: Exception) {
                            Toast.makeText(applicationContext, data.getString("messageDesc"), Toast.LENGTH_LONG).show()
                        }
                    } else {
                        // The success dialog is shown and the finally block then starts Annual and
                        // finishes, so the dialog is tied to an activity that is closing.
                        try {
                            val dialogBuilder = AlertDialog.Builder(this)
                            val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                            val dialogView = inflater.inflate(R.layout.dialog_show_message, null)
                            dialogBuilder.setView(dialogView)

                            val alertDialog = dialogBuilder.create()

                            dialogView.findViewById<TextView>(R.id.idDialogTitle).text = "Message"
                            dialogView.findViewById<TextView>(R.id.idDialogDescription).text = "Data Saved Successfully"
                            dialogView.findViewById<Button>(R.id.idMessageOkButton).setOnClickListener { alertDialog.dismiss() }
                            alertDialog.show()
                        } catch (e: Exception) {
                            Toast.makeText(applicationContext, "Data Saved Successfully", Toast.LENGTH_LONG).show()
                        } finally {
                            // Go back to the annual leave list whether or not the dialog could be shown
                            Log.d("0002", response)
                            val intent = Intent(this@AnnualForm, Annual::class.java)
                            val options = ActivityOptionsCompat.makeCustomAnimation(
                                this,
                                android.R.anim.slide_in_left, android.R.anim.slide_out_right
                            )
                            startActivity(intent, options.toBundle())
                            finish()
                        }
                    }


                } catch (e: Exception) {
                    // Non-JSON replies, a missing messageCode, or a missing messageDesc in the
                    // fallback toast all end here as a toast prefixed with an asterisk, with no
                    // navigation.
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }

            },
            Response.ErrorListener { error ->
                Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG)
                    .show()
            }
        ) {
            override fun getParams(): MutableMap<String, String> {
                val params: HashMap<String, String> = HashMap<String, String>()

                return params
            }


        }

        // Nothing stops a second confirmed submit from queueing another save request while one is
        // in flight.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * super.onBackPressed finishes this activity, and Annual is then started explicitly, so going
     * back lands on a fresh Annual screen rather than on whatever was below.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val options = ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right)

        startActivity(Intent(this, Annual::class.java), options.toBundle())
        finish()
    }

    /**
     * The picker opens on today, and minDate set to the current time disables every earlier day.
     */
    fun fromDate(v: View) {
        val c = Calendar.getInstance()
        val year2 = c.get(Calendar.YEAR)
        val month2 = c.get(Calendar.MONTH)
        val day2 = c.get(Calendar.DAY_OF_MONTH)
        val builder = DatePickerDialog(v.context, object : DatePickerDialog.OnDateSetListener {

            override fun onDateSet(datePicker: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                // monthOfYear is zero-based, hence the +1, and nothing is zero-padded, so day 5
                // with month index 2 shows "5/3/" followed by the year.
                findViewById<TextView>(R.id.from_date).text = "" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year
                globalFrom =
                    "" + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year
                val da = "" + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year
                // findBal's reply arrives asynchronously, so the end-date request triggered just
                // below reads the balance field as it stands before this reply updates it.
                findBal(da)
                // Days already entered get the end date of the new start date.
                findViewById<EditText>(R.id.days1).setText(findViewById<EditText>(R.id.days1).text.toString())
            }

        }, year2, month2, day2)
        val dp = builder.getDatePicker()
        dp.minDate = System.currentTimeMillis()
        builder.show()
    }

    /**
     * Writes the server's earnedDays for the given start date into the balance field, which the
     * end-date and save requests later read back as text.
     */
    private fun findBal(da: String) {
        val sharedPreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        Log.d(
            "001",
            Utility.API_Annual_bal + sharedPreferences.getString(
                "driverId",
                ""
            ).toString() + "&startDate=" + da
        )
        // The start date goes into the query in its dash form, while the end-date and save
        // requests send from_date's slash form.
        val stringRequest = object : StringRequest(
            Method.POST,
            Utility.API_Annual_bal + sharedPreferences.getString(
                "driverId",
                ""
            ).toString() + "&startDate=" + da + "&SID=" + sharedPreferences.getString(
                "sessionID",
                ""
            ) + "",
            Response.Listener { response ->

                Log.d("001", response + "")

                var data: JSONObject

                // A reply that is not JSON or lacks earnedDays is only printed, leaving the
                // previous balance on screen.
                try {
                    data = JSONObject(response)
                    findViewById<TextView>(R.id.balance).text =
                        data.getString("earnedDays")
                } catch (e: org.json.JSONException) {
                    e.printStackTrace()
                }

            },
            Response.ErrorListener { error ->
                Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG)
                    .show()
            }
        ) {
            // As with the other requests, all values are in the URL, so the body map is empty.
            override fun getParams(): MutableMap<String, String> {
                return HashMap<String, String>()
            }


        }

        // Queued with no cancellation, so picking dates quickly can let an older balance reply
        // land after a newer one.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

}
