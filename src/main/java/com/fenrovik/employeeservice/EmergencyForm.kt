/*
 * Runs a form screen where the user picks a start date and a number of days, sees the end date
 * worked out, and submits the three values to a server. fromDate writes the start date and then
 * resets the days text to itself, which makes the days watcher recompute the end date. The submit
 * button calls loadData, which puts the stored driverId and sessionID and the field texts into a
 * POST URL and queues it with VolleySingleton. The reply's messageCode picks the outcome: "1"
 * shows the server's message and keeps the form open. Any other code shows a success message and
 * opens the Emergency screen.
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

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

import org.json.JSONObject

class EmergencyForm : AppCompatActivity() {
    internal lateinit var adapter: ArrayAdapter<String>
    internal lateinit var list: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.emergency_form)
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        // The toolbar arrow goes through onBackPressed, so it reaches the Emergency screen the
        // same way as the system back key.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        Utility.setSystemBarColor(this,R.color.colorPrimaryDark)

        // The fields are read when the button is tapped, so the request carries whatever
        // from_date, days1 and to_date show at that moment.
        findViewById<Button>(R.id.emergency_btn).setOnClickListener {
            Utility.vibratorOnClick(applicationContext)
            loadData()
        }

        val btn_days : EditText = findViewById<EditText>(R.id.days1)
        btn_days.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // The end date is the start date plus the entered number of days
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs only when the days field has text. The end date is recomputed when days
                // changes, and when a new start date is picked.
                if (s.isNotEmpty()){
                    // Both formats share one pattern. Parsing accepts the unpadded day and month
                    // that fromDate writes, and formatting pads them, so a start of 5-3-yyyy plus
                    // 10 days shows as 15-03-yyyy.
                    val inputFormat : SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
                    val outputFormat : SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
                    val cal : Calendar = Calendar.getInstance()
                    // Until a start date is picked there is nothing to add the days to, and the
                    // end date stays as it is.
                    try {
                        cal.time = inputFormat.parse(findViewById<TextView>(R.id.from_date).text.toString())
                        // Calendar.add rolls over month and year ends, so day 30 of month 1 plus 3
                        // days gives 02-02 of the same year.
                        cal.add(Calendar.DATE, findViewById<EditText>(R.id.days1).text.toString().toInt())
                        val result = cal.time
                        findViewById<TextView>(R.id.to_date).setText("" + outputFormat.format(result).toString())
                    } catch (e: ParseException) {
                    }
                }

            }

        })
    }

    private fun loadData(){
        // Both the driver id and the session id come from the PREFERENCE_EMP store. A missing key
        // leaves that URL parameter blank.
        val sharedPreferencesSave = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        // Every value travels in the query string, using the raw field text. The balance parameter
        // is always sent as 0.
        val URL = "${Utility.API_EMERGENCY_SAVE}"+  sharedPreferencesSave.getString("driverId" , "") +"&startDate=" +
                "${findViewById<TextView>(R.id.from_date).text.toString()}&days=" +
                "${findViewById<EditText>(R.id.days1).text.toString()}" +
                "&endDate=${findViewById<TextView>(R.id.to_date).text.toString()}&balance=" +
                "0" + "&SID=" + sharedPreferencesSave.getString("sessionID", "")


        // The listener below handles the reply. Any network or HTTP failure goes instead to the
        // ErrorListener, which only shows a toast.
        val stringRequest = object : StringRequest(Method.POST,URL,
                Response.Listener<String> { response ->
                    try {
                        val obj = JSONObject(response)
                        // A messageCode of "1" shows the server's messageDesc and leaves the user
                        // on the form. Every other code is handled as a successful save.
                        if(obj.getString("messageCode")=="1"){
                            try{
                                val mBuilder = AlertDialog.Builder(this@EmergencyForm)
                                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                val dialogView = inflater.inflate(R.layout.dialog_show_message, null)
                                mBuilder.setView(dialogView)
                                val alertDialog = mBuilder.create()


                                val title = dialogView.findViewById<TextView>(R.id.idDialogTitle)
                                title.text = "Message"
                                val description = dialogView.findViewById<TextView>(R.id.idDialogDescription)
                                description.text = ""+obj.getString("messageDesc")

                                dialogView.findViewById<Button>(R.id.idMessageOkButton).setOnClickListener(object : View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        alertDialog.dismiss()
                                    }
                                })

                                alertDialog.show()
                            }catch(e: Exception){
                                // If the custom dialog cannot be built, the same message falls
                                // back to a long toast.
                                Toast.makeText(applicationContext, ""+obj.getString("messageDesc"), Toast.LENGTH_LONG).show()

                            }
                        }else{
                            try{
                                val mBuilder = AlertDialog.Builder(this@EmergencyForm)
                                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                val dialogView = inflater.inflate(R.layout.dialog_show_message, null)
                                mBuilder.setView(dialogView)
                                val alertDialog = mBuilder.create()


                                val title = dialogView.findViewById<TextView>(R.id.idDialogTitle)
                                title.text = "Message"
                                val description = dialogView.findViewById<TextView>(R.id.idDialogDescription)
                                // This branch ignores messageDesc and always shows a fixed success
                                // text.
                                description.text = "Data Saved Successfully"

                                dialogView.findViewById<Button>(R.id.idMessageOkButton).setOnClickListener(object : View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        alertDialog.dismiss()
                                    }
                                })

                                alertDialog.show()
                            }catch(e: Exception){
                                Toast.makeText(applicationContext, "Data Saved Successfully", Toast.LENGTH_LONG).show()

                            }finally {

                                // It runs whether or not the dialog showed. It opens the Emergency
                                // screen with a slide animation and closes this form.
                                try {

                                    // The raw reply body is logged under the tag "0002".
                                    Log.d("0002", response)

                                    val intent = Intent(this@EmergencyForm, Emergency::class.java)
                                    val options = ActivityOptionsCompat.makeCustomAnimation(this@EmergencyForm, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle()
                                    startActivity(intent, options)
                                    finish()

                                } catch (e: Exception) {

                                }
                            }


                        }
                    } catch (e: Exception) {
                        // Non-JSON replies, or a reply without messageCode, land here and show the
                        // exception text prefixed with "*".
                        Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                    }

                },

                Response.ErrorListener {
                    //displaying the error in toast if occur
                    Toast.makeText(applicationContext, it.message.toString(), Toast.LENGTH_LONG).show()
                }){

            // It returns an empty map, so the POST body carries no form fields. The server gets
            // its data only from the URL.
            @Throws(AuthFailureError::class)
            protected override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                return params
            }
        }

        // The safe call means no request is queued and nothing is shown if getInstance returns
        // null.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * After the default back handling it starts Emergency with a slide animation and then
     * finishes, so this form does not stay on the back stack.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this@EmergencyForm, Emergency::class.java)
        val options = ActivityOptions.makeCustomAnimation(this@EmergencyForm, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle()
        startActivity(intent, options)
        finish()
    }

    /**
     * The picker opens on today's date. v is used only to supply the dialog's context.
     */
    fun fromDate(v: View) {
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        // DatePicker months count from 0, so the listener adds 1. Picking the fourth month on day
        // 7 writes 7-4-yyyy without zero padding.
        val datePicker = DatePickerDialog(v.context,
                DatePickerDialog.OnDateSetListener { view: DatePicker?
                                                     , year: Int, month: Int, dayOfMonth: Int ->
                    findViewById<TextView>(R.id.from_date).setText("" + dayOfMonth + "-" + (month + 1) + "-" + year)
                    // Writing the same text back fires the days watcher, so the end date is
                    // recomputed from the new start date.
                    findViewById<EditText>(R.id.days1).setText(findViewById<EditText>(R.id.days1).text.toString())
                }, year, month, day)
        // Setting minDate to the current time stops dates before today from being chosen.
        datePicker.datePicker.minDate = System.currentTimeMillis()
        datePicker.show()
    }
}
