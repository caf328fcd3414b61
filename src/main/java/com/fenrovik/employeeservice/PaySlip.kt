/*
 * Shows one staff member's pay slip for a chosen month, with earnings and deductions in two lists.
 * The user picks a month through dateCall, which turns the picked date into month and year strings
 * and passes them to paySlip. paySlip blanks the screen, then queues a Volley POST whose reply
 * arrives later in a listener. That reply is either a serviceStatus array shown in a dialog
 * fragment, an object with messageCode "1" shown in an alert, or a full slip that fills the text
 * views and the two activity-owned lists. onCreate must run first so the recycler fields are set.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The two RecyclerView fields are lateinit and set only in onCreate, so paySlip or its listeners
 * would throw UninitializedPropertyAccessException if they ran before it.
 */
class PaySlip : AppCompatActivity() {

    internal lateinit var adapter: EarningAdapter
    internal lateinit var recycler_main_id: RecyclerView


    internal lateinit var adapter2: EarningAdapter
    internal lateinit var recycler_main_id2: RecyclerView

    /**
     * Output pattern for formatMonthYear; the slash it puts between month and year is what
     * dateCall later splits on.
     */
    var sdf: SimpleDateFormat = SimpleDateFormat("MM/yyyy")
    /**
     * Input pattern for formatMonthYear; SimpleDateFormat parsing also accepts the unpadded month
     * and day that dateCall builds, such as "-3-5".
     */
    var input: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Shared by paySlip, the success listener and the error listener; these same list objects are
     * passed to the adapters built in the success branch.
     */
    val online_data_earning: ArrayList<Earnings> =  ArrayList()
    val online_data_deduction: ArrayList<Deductions> =  ArrayList()

    /**
     * Only sets up the toolbar and the two lists; nothing is fetched until the user picks a month
     * through dateCall.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payslip)

        setSupportActionBar(findViewById(R.id.toolbar))
        // check if it is not null
        if (supportActionBar != null) {
            // show the back button in the action bar
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }
        // if user select the back button in action bar this callback method will get succeeded
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        // Each list needs a layout manager before an adapter is attached, or the RecyclerView lays
        // out no rows.
        recycler_main_id=findViewById(R.id.recycler_main_id)
        recycler_main_id.layoutManager = LinearLayoutManager(
            this
        )

        recycler_main_id2=findViewById(R.id.recycler_main_id2)
        recycler_main_id2.layoutManager = LinearLayoutManager(
            this
        )

    }


   /**
    * month arrives as two digits and year as four, both from dateCall; everything is cleared first
    * so the previous slip is not shown while this request is pending or after it fails.
    */
   private fun paySlip(month: String , year : String){

        recycler_main_id.visibility=View.GONE
        recycler_main_id2.visibility=View.GONE
        online_data_deduction.clear()
        online_data_earning.clear()
        findViewById<TextView>(R.id.p_name).text=""
        findViewById<TextView>(R.id.p_emp_id).text=""
        findViewById<TextView>(R.id.p_designation).text=""
        findViewById<TextView>(R.id.p_type).text=""
        findViewById<TextView>(R.id.p_pay).text=""
        findViewById<TextView>(R.id.p_pay_mode).text=""
        findViewById<TextView>(R.id.p_currenct).text=""
        findViewById<TextView>(R.id.p_bank).text=""
        findViewById<TextView>(R.id.p_account_no).text=""
        findViewById<TextView>(R.id.p_pay_month).text=""
        findViewById<TextView>(R.id.p_days).text=""
        findViewById<TextView>(R.id.p_working_day).text=""
        findViewById<TextView>(R.id.p_detection).text=""
        findViewById<TextView>(R.id.p_earning).text=""
        findViewById<TextView>(R.id.p_total).text=""


            // getString defaults to "", so a missing driverId or sessionID leaves an empty segment
            // in the URL instead of the text "null".
            val sharedPreference = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
            // Anonymous subclass of StringRequest so getParams can be overridden; all values
            // travel in the URL query rather than the body.
            val stringRequest = object : StringRequest(
                    Request.Method.POST,  Utility.API_PAY_SLIP + sharedPreference.getString("driverId", "") + "&month=" + month + "&year=" +year+ "&SID=" +sharedPreference.getString("sessionID", "") ,
                    object : Response.Listener<String> {
                        // Volley delivers this on the main thread, so the views can be updated
                        // directly; the branch is chosen from the raw text before any parsing.
                        override fun onResponse(response: String) {
                            // Used only as the index of the first array element below.
                            var lStatus = 0
                            Log.d("f001", response)

                            Log.d("f001",  Utility.API_PAY_SLIP + sharedPreference.getString("driverId", "") + "&month=" + month + "&year=" +year)

                            // A plain substring test, so any reply whose text contains
                            // "serviceStatus" anywhere takes this branch, even if it is a JSON
                            // object, in which case JSONArray throws and the catch below shows the
                            // parser message.
                            if(response.contains("serviceStatus")){
                                try {
                                    val jsonArray = JSONArray(response)
                                    val jsonOutter = jsonArray.getJSONObject(lStatus)
                                    // If "code" is missing or showing the fragment throws, the
                                    // inner catch falls back to a Toast of "message"; if "message"
                                    // is missing too, that getString throws out of the inner
                                    // catch.
                                    try {
                                        val bundle = Bundle()
                                        bundle.putString("display_message_code", jsonOutter.getString("code"))
                                        bundle.putString("display_message", jsonOutter.getString("message"))
                                        val validationInfo = ValidationInfoDialogCommon.newInstance()
                                        validationInfo.arguments = bundle
                                        validationInfo.show(supportFragmentManager, "tag")
                                    }catch (e : Exception){
                                        Toast.makeText(applicationContext,""+jsonOutter.getString("message"), Toast.LENGTH_LONG).show()
                                    }
                                } catch (e: JSONException) {
                                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                                }
                            }else{

                                try {
                                    val jsonObject = JSONObject(response)
                                    val messageCode = jsonObject.getString("messageCode")
                                    // Compared as a string, so every other value, "0" included, is
                                    // treated as a full pay slip.
                                    if(messageCode == "1"){
                                        try {
                                            val builder = AlertDialog.Builder(this@PaySlip)
                                            // Inflated with a null parent because the AlertDialog
                                            // becomes the view's container through setView.
                                            val viewInflated: View = (getSystemService(
                                                    Context.LAYOUT_INFLATER_SERVICE
                                            ) as LayoutInflater).inflate(
                                                    R.layout.dialog_show_message,
                                                    null
                                            )
                                            builder.setView(viewInflated)
                                            // The dialog is created before the button is wired so
                                            // the click listener can capture it and dismiss it.
                                            val dialog = builder.create()

                                            val desc = viewInflated.findViewById<TextView>(R.id.idDialogTitle)
                                            desc.text = "Message"

                                            val descb = viewInflated.findViewById<TextView>(R.id.idDialogDescription)
                                            descb.text = "" + jsonObject.getString("messageDesc")

                                            val doneBtn = viewInflated.findViewById<Button>(R.id.idMessageOkButton)
                                            doneBtn.setOnClickListener { dialog.dismiss() }
                                            dialog.show()

                                        }catch (e : Exception){
                                            Toast.makeText(applicationContext,""+jsonObject.getString("messageDesc"), Toast.LENGTH_LONG).show()
                                        }
                                    }else{
                                        try {
                                            // Parses the same response again; json and jsonObject
                                            // hold equal content.
                                            val json = JSONObject(response)
                                            // Emptied again here, so a reply for a month picked
                                            // before the last one arrived doesn't add its lines
                                            // to the same lists.
                                            online_data_earning.clear()
                                            online_data_deduction.clear()

                                            // Made visible before the fields are read; a missing
                                            // key makes getString throw, skipping every later
                                            // field and both lists, and the catch below only
                                            // prints the trace, so fields already set stay filled.
                                            recycler_main_id.visibility=View.VISIBLE
                                            recycler_main_id2.visibility=View.VISIBLE

                                            findViewById<TextView>(R.id.p_name).text= json.getString("staffName")
                                            findViewById<TextView>(R.id.p_emp_id).text= json.getString("staffId")
                                            findViewById<TextView>(R.id.p_designation).text= json.getString("designation")
                                            findViewById<TextView>(R.id.p_type).text= json.getString("payType")
                                            findViewById<TextView>(R.id.p_pay).text= json.getString("basicPay")
                                            findViewById<TextView>(R.id.p_pay_mode).text= json.getString("payMode")
                                            findViewById<TextView>(R.id.p_currenct).text= json.getString("currency")
                                            findViewById<TextView>(R.id.p_bank).text= json.getString("bank")
                                            findViewById<TextView>(R.id.p_account_no).text= json.getString("accountNo")
                                            findViewById<TextView>(R.id.p_pay_month).text= json.getString("payMonth")
                                            findViewById<TextView>(R.id.p_days).text= json.getString("days")
                                            findViewById<TextView>(R.id.p_working_day).text= json.getString("workingDays")
                                            findViewById<TextView>(R.id.p_detection).text= json.getString("totalDeductions")
                                            findViewById<TextView>(R.id.p_earning).text= json.getString("totalEarnings")
                                            findViewById<TextView>(R.id.p_total).text= json.getString("netSalary")


                                            Log.d("c1c1",""+json.getJSONArray("earnings").toString())

                                            // This copy of the earnings array is used only to log
                                            // its length.
                                            val contentSession = json.getJSONArray("earnings").toString()
                                            val jsonObjectS = JSONArray(contentSession)
                                            Log.d("c1c1",""+jsonObjectS.length())

                                            // An entry missing "description" or "amount" is
                                            // dropped by the inner catch while the loop goes on;
                                            // three entries with the second lacking "amount" give
                                            // two rows.
                                            for (i in 0 until json.getJSONArray("earnings").length()) {
                                                Log.d("c1c1",""+json.getJSONArray("earnings").length())
                                                try {
                                                    val jsonObject = json.getJSONArray("earnings").getJSONObject(i)
                                                    Log.d("c1c1",""+jsonObject.getString("description"))
                                                    val description = jsonObject.getString("description")
                                                    val amount = jsonObject.getString("amount")
                                                    online_data_earning.add(
                                                            Earnings(
                                                                    description,
                                                                    amount
                                                            )
                                                    )

                                                } catch (e: JSONException) {
                                                    // If you are here, means one value is not there for the particular key.
                                                }
                                            }
                                            // A new adapter is attached on every successful reply,
                                            // replacing any earlier one.
                                            recycler_main_id.adapter = EarningAdapter(online_data_earning)


                                            // If the reply has no "deductions" array, getJSONArray
                                            // throws out to the catch below after the earnings
                                            // list is already shown, and the deductions list stays
                                            // empty.
                                            for (i in 0 until json.getJSONArray("deductions").length()) {
                                                Log.d("c1c1",""+json.getJSONArray("deductions").length())
                                                try {
                                                    val jsonObject = json.getJSONArray("deductions").getJSONObject(i)
                                                    Log.d("c1c1",""+jsonObject.getString("description"))
                                                    val description = jsonObject.getString("description")
                                                    val amount = jsonObject.getString("amount")
                                                    online_data_deduction.add(
                                                            Deductions(
                                                                    description,
                                                                    amount
                                                            )
                                                    )

                                                } catch (e: JSONException) {
                                                    // If you are here, means one value is not there for the particular key.
                                                }
                                            }
                                            // Deductions are shown with DeductionAdapter, and
                                            // adapter2 is not assigned here.
                                            recycler_main_id2.adapter = DeductionAdapter(online_data_deduction)



                                        }catch (e : JSONException){
                                            e.printStackTrace()
                                        }
                                    }

                                }catch (e : Exception){
                                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                                }

                            }
                        }
                    },
                object : Response.ErrorListener {
                    // Runs on network errors, timeouts and error HTTP statuses; it resets the
                    // screen exactly as paySlip does at its start and tells the user nothing.
                    override fun onErrorResponse(error: VolleyError?) {
                        Log.d("f001","dsdd")

                        online_data_deduction.clear()
                        online_data_earning.clear()
                        findViewById<TextView>(R.id.p_name).text=""
                        findViewById<TextView>(R.id.p_emp_id).text=""
                        findViewById<TextView>(R.id.p_designation).text=""
                        findViewById<TextView>(R.id.p_type).text=""
                        findViewById<TextView>(R.id.p_pay).text=""
                        findViewById<TextView>(R.id.p_pay_mode).text=""
                        findViewById<TextView>(R.id.p_currenct).text=""
                        findViewById<TextView>(R.id.p_bank).text=""
                        findViewById<TextView>(R.id.p_account_no).text=""
                        findViewById<TextView>(R.id.p_pay_month).text=""
                        findViewById<TextView>(R.id.p_days).text=""
                        findViewById<TextView>(R.id.p_working_day).text=""
                        findViewById<TextView>(R.id.p_detection).text=""
                        findViewById<TextView>(R.id.p_earning).text=""
                        findViewById<TextView>(R.id.p_total).text=""

                        recycler_main_id.visibility=View.GONE
                        recycler_main_id2.visibility=View.GONE


                    }
                }
            ) {
                // Returning an empty map means the POST carries no form fields; the server sees
                // only the query string.
                override fun getParams(): MutableMap<String, String> {
                    val params: MutableMap<String, String>  = HashMap()
                    return params
                }

            }
            // getInstance can return null, and the safe call then skips queueing, leaving the
            // screen blank with no request sent.
            VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)




    }


    /**
     * After the default back handling, DashboardHR is started with a slide animation, so each back
     * press launches a new dashboard instance before this one finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        startActivity(Intent(this, DashboardHR::class.java),ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle())
        finish()
    }

    /**
     * Reparses a yyyy-MM-dd string and formats it as MM/yyyy; a picked month index of 2 gives
     * "…-3-…", parsed as March, and comes out with month "03".
     */
    fun formatMonthYear(str: String?): String? {
        var date: Date? = null
        try {
            date = input.parse(str)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return sdf.format(date)
    }

    /**
     * Exceptions inside the try are swallowed silently; it covers only creating and showing the
     * picker, because the listener body runs later, outside it.
     */
    fun dateCall(v: View) {

        try {
            val pd = MonthYearPickerDialog()
            // month is offset by one to fit the 1 to 12 range the input pattern expects; the day
            // is carried along only so the string parses.
            pd.setListener { view, year, month, dayOfMonth ->

                val date = "" + year + "-" + (month + 1) + "-" + dayOfMonth
                // Splitting the MM/yyyy result on "/" gives [month, year]; for month index 2 that
                // is "03" and the four-digit year, which go to paySlip in that order.
                val sdf = formatMonthYear(date)!!

                val monthYear: List<String> = sdf.split("/")
                paySlip(monthYear.get(0),monthYear.get(1))
                // formatMonthYear runs a second time here only to log the formatted value.
                Log.d("0101",formatMonthYear(date))
            }
            // The tag is the fragment manager's key for this dialog; each call adds a new picker.
            pd.show(supportFragmentManager, "MonthYearPickerDialog")
        }catch (e : Exception){}
    }

}
