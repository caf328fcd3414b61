/*
 * Collects an HR letter request from the user and submits it to the server as a URL-encoded Volley
 * POST. Two pickers each open a bottom sheet, fetch a list (letter types, then reasons for the
 * chosen type) and show it in a RecyclerView. The row callbacks onClickLetter and onClickReason
 * store the picked ids in l_id and reason_id and close the sheet held in dialog. Two date pickers
 * write the dates as text, and the submit button confirms before loadData builds the save URL from
 * that shared state. The reason fetch sends the current l_id, so a letter type should be picked
 * before opening the reason list.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.net.URLEncoder
import java.util.Calendar

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Listens to both spinners and implements the two row-click interfaces; onClickLetter and
 * onClickReason are the handlers that store a choice and dismiss the open sheet.
 */
class RequestHR : AppCompatActivity(),  AdapterView.OnItemSelectedListener,
    LetterOnItemClick, RequestOnItemClick {
    internal lateinit var adapterRes: ArrayAdapter<String>
    /**
     * Holds the most recently opened bottom sheet; each picker overwrites it, so the click
     * handlers dismiss whichever sheet was opened last.
     */
    var dialog: BottomSheetDialog? = null
    /**
     * docTypes and docTypesId are parallel lists that onItemSelected reads at the same position,
     * so they must keep the same length and order.
     */
    private lateinit var docTypes: ArrayList<String>
    private lateinit var docTypesId: ArrayList<String>
    private lateinit var  docTypesIdReq: ArrayList<String>
    private lateinit var  docTypesReq: ArrayList<String>
    internal lateinit var rv: RecyclerView
    internal lateinit var reasonRv: RecyclerView
    private lateinit var spinner: Spinner
    private lateinit var spinnerReq:Spinner
    internal lateinit var  listRes:ArrayList<String>

    data class Types(val id: String, val name: String)

    /**
     * l_id is sent as requestType both when fetching reasons and when saving the request.
     */
    var l_name: String = ""
    var l_id: String = ""
    /**
     * Backs the letter-type sheet; it is cleared before each fetch so reopening the sheet does not
     * duplicate rows.
     */
    val requestTypes = ArrayList<LetterType>()

    /**
     * reason_id is sent as the reason parameter on save and is reset in onClickLetter when the
     * letter type changes.
     */
    var reason_name: String = ""
    var reason_id: String = ""
    /**
     * Backs the reason sheet and, like requestTypes, is cleared before each fetch.
     */
    val reasons = ArrayList<Reason>()



    /**
     * setContentView must run first because every later step looks up views in that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.request_hr)


        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The toolbar's navigation click goes through onBackPressed, so it returns to DashboardHR
        // the same way as the back key.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {

            onBackPressed()

        }




        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        docTypes = ArrayList<String>()
        docTypesId = ArrayList<String>()


        // Each tap inflates a new sheet and refills requestTypes; the sheet is shown at once and
        // its rows appear only when the response arrives.
        findViewById<TextView>(R.id.new_spinner).setOnClickListener {


            val view = layoutInflater.inflate(R.layout.ui_container_bottom_sheet_dialog_fragment, null)
            dialog = BottomSheetDialog(this)

            rv = view.findViewById(R.id.recycler_main_id)
            rv.setLayoutManager(LinearLayoutManager(this))


            // driverId and sessionID are read with an empty default, so a missing key adds nothing
            // to the URL instead of the word null.
            val sharedPreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)

            requestTypes.clear()

            // All values travel in the query string and are not URL-encoded here; the POST itself
            // carries no form fields.
            var url =
                Utility.API_REQUEST_HR_LIST + sharedPreferences.getString(
                    "driverId",
                    ""
                ) + "&SID=" + sharedPreferences.getString("sessionID", "")
            zedLog("001", url)
            val request =
                StringRequest(Request.Method.POST, url,
                    Response.Listener { response ->
                        zedLog("001", response)
                        try {
                            // A body that lacks the text serviceStatus is parsed as an array of
                            // documents; any body containing it is treated as a server status and
                            // shown from its first element. For example,
                            // [{"documentName":"A","documentCode":"7"}] yields one row named A
                            // with id 7.
                            if (!response.contains("serviceStatus")) {
                                val obj = JSONArray(response)
                                for (i in 0 until obj.length()) {
                                    // An entry missing documentName or documentCode is skipped and
                                    // the remaining entries still load.
                                    try {
                                        val obj1: JSONObject = obj.getJSONObject(i)
                                        val name: String = obj1.getString("documentName")
                                        val id: String = obj1.getString("documentCode")
                                        requestTypes.add(LetterType(name, id))
                                    } catch (ex: JSONException) {
                                    }
                                    // The adapter is set again after every element, so it ends up
                                    // showing the whole list; an empty array runs no iteration,
                                    // and the sheet then has no adapter.
                                    rv.setAdapter(LetterAdapter(requestTypes))



                                }
                            }

                            else{
                                val jsonArray = JSONArray(response)
                                val jObject = jsonArray.getJSONObject(0)
                                // If code or message is missing, the catch falls back to a toast;
                                // if message is missing too, that getString throws a
                                // JSONException, which the outer catch shows as a toast prefixed
                                // with an asterisk.
                                try{
                                    val bundle = Bundle()
                                    val code = jObject.getString("code")
                                    val message = jObject.getString("message")
                                    bundle.putString("display_message_code", code)
                                    bundle.putString("display_message", message)
                                    val dialog = ValidationInfoDialogCommon.newInstance()
                                    dialog.arguments = bundle
                                    dialog.show(supportFragmentManager, "tag")

                                }catch (e: Exception){
                                    Toast.makeText(applicationContext, jObject.getString("message"), Toast.LENGTH_LONG).show()
                                }
                            }
                        } catch (e: JSONException) {
                            // Reached when the body is not valid JSON or the status array is
                            // empty; the parser message is shown with an asterisk in front.
                            Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                        }


                    }, Response.ErrorListener { error ->
                        Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG).show()
                    })

            // Sets an initial timeout of 50000 ms with Volley's default retry count and backoff
            // multiplier, so a slow server can keep the request open for a long time.
            request.setRetryPolicy(
                DefaultRetryPolicy(
                    50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
            )
            // If getInstance returns null, nothing is queued, but the sheet below still opens and
            // stays empty.
            VolleySingleton.getInstance()?.addToRequestQueue(request)

            // dialog was assigned just above in this listener, so the non-null assertions hold
            // here.
            dialog!!.setContentView(view)
            dialog!!.show()

        }




        // Works like the letter picker, but the URL adds requestType from l_id, so the reasons
        // shown depend on the letter type chosen earlier; the rows use the same documentName and
        // documentCode keys.
        findViewById<TextView>(R.id.rq_res_text_spinner).setOnClickListener {


            val view = layoutInflater.inflate(R.layout.ui_container_bottom_sheet_dialog_fragment, null)
            dialog = BottomSheetDialog(this)

            reasonRv = view.findViewById(R.id.recycler_main_id)
            reasonRv.setLayoutManager(LinearLayoutManager(this))


            val sharedPreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)

            reasons.clear()

            // Here l_id is inserted as it stands at tap time; changing the letter type later does
            // not refresh an already loaded reason list.
            var url =
                Utility.API_REASON_HR_LIST + sharedPreferences.getString(
                    "driverId",
                    ""
                ) + "&requestType=" + l_id + "&SID=" + sharedPreferences.getString("sessionID", "")
            zedLog("001", url)
            val request =
                StringRequest(Request.Method.POST, url,
                    Response.Listener { response ->
                        zedLog("001", response)
                        try {
                            if (!response.contains("serviceStatus")) {
                                val obj = JSONArray(response)
                                for (i in 0 until obj.length()) {
                                    try {
                                        val obj1: JSONObject = obj.getJSONObject(i)
                                        val name: String = obj1.getString("documentName")
                                        val id: String = obj1.getString("documentCode")
                                        reasons.add(Reason(name, id))
                                    } catch (ex: JSONException) {
                                    }
                                    // As in the letter list, the adapter is replaced after each
                                    // element and is not set at all for an empty array.
                                    reasonRv.setAdapter(ReasonAdapter(reasons))


                                }
                            }

                            else{
                                val jsonArray = JSONArray(response)
                                val jObject = jsonArray.getJSONObject(0)
                                try{
                                    val bundle = Bundle()
                                    val code = jObject.getString("code")
                                    val message = jObject.getString("message")
                                    bundle.putString("display_message_code", code)
                                    bundle.putString("display_message", message)
                                    val dialog = ValidationInfoDialogCommon.newInstance()
                                    dialog.arguments = bundle
                                    dialog.show(supportFragmentManager, "tag")

                                }catch (e: Exception){
                                    Toast.makeText(applicationContext, jObject.getString("message"), Toast.LENGTH_LONG).show()
                                }
                            }
                        } catch (e: JSONException) {
                            Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                        }

                    }, Response.ErrorListener { error ->
                        Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG).show()
                    })

            // Uses the same 50000 ms timeout and default retries as the letter list request.
            request.setRetryPolicy(
                DefaultRetryPolicy(
                    50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
            )
            VolleySingleton.getInstance()?.addToRequestQueue(request)

            dialog!!.setContentView(view)
            dialog!!.show()

        }



        // Both spinners use this activity as their listener, and onItemSelected does not check
        // which one fired: it always indexes docTypes and docTypesId.
        spinner = findViewById(R.id.spinner1)
        spinner.onItemSelectedListener = this


        spinnerReq = findViewById(R.id.rq_res_list)
        spinnerReq.onItemSelectedListener = this

        // The shake animation plays once on the logo when the screen is created.
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)

        findViewById<ImageView>(R.id.id_logo_reuest_hr).startAnimation(animation)

        // Submission needs two steps: the tap opens a confirmation dialog, and only the status
        // "yes" calls loadData.
        findViewById<Button>(R.id.btnRequestSubmit).setOnClickListener {

            Utility.vibratorOnClick(applicationContext)

            // Any exception from building the dialog or from loadData is caught with no message,
            // so such a failure leaves the screen unchanged.
            try {
                val bundle = Bundle()
                bundle.putString("display_message", "")
                val dialog = ValidationInfoDialogConfirm.newInstance()
                dialog.arguments = bundle
                dialog.callback = object : ValidationInfoDialogConfirm.Callback {
                    override fun onActionClick(status: String) {
                        if (status == "yes") {

                            try {
                                loadData(applicationContext);
                            } catch (e: Exception) {

                            }

                        }
                    }

                }
                dialog.show(supportFragmentManager, "tag")
            } catch (e: Exception) {

            }


        }


        // The spinner shows docTypes, the list onItemSelected indexes, which keeps a selected
        // position in range of that list.
        spinner.setAdapter(
            ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item,
                docTypes
            )
        )

    }

    /**
     * Opens a date picker set to today; the callback's year, month and dayOfMonth shadow the outer
     * variables and hold the user's pick.
     */
    fun reqStartDateCal(v:View) {
        val myCalendar: Calendar = Calendar.getInstance()
        var year: Int = myCalendar.get(Calendar.YEAR)
        var month: Int = myCalendar.get(Calendar.MONTH)
        var day: Int = myCalendar.get(Calendar.DAY_OF_MONTH)



        // Calendar months start at zero, hence month+1, and nothing is zero-padded: day 5 with
        // month index 2 is written as 5/3 followed by the year.
        DatePickerDialog(v.context, { view, year, month, dayOfMonth ->

            val date="$dayOfMonth/${month+1}/$year"
            findViewById<TextView>(R.id.req_start_date).text =date




            },year, month, day).show()
    }

    /**
     * Same as reqStartDateCal but writes to req_end_date, whose text loadData sends as toDate.
     */
    fun reqEndDateCal(v:View) {
        val myCalendar: Calendar = Calendar.getInstance()
        var year: Int = myCalendar.get(Calendar.YEAR)
        var month: Int = myCalendar.get(Calendar.MONTH)
        var day: Int = myCalendar.get(Calendar.DAY_OF_MONTH)



        // The chosen date is formatted the same way as the start date, so both are sent in the
        // same form.
        DatePickerDialog(v.context, { view, year, month, dayOfMonth ->

            val date="$dayOfMonth/${month+1}/$year"
            findViewById<TextView>(R.id.req_end_date).text =date




            Log.d("performance", " start")






        },year, month, day).show()
    }


    /**
     * Builds the save URL from l_id, reason_id, both date texts and the remarks. Only the remarks
     * are URL-encoded; the dates are inserted exactly as displayed, slashes included.
     */
    fun loadData(applicationContext: Context) {

        val sharedPreferences =
            applicationContext.getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        val url =
            Utility.API_REQUEST_HR_SAVE + sharedPreferences.getString(
                "driverId",
                ""
            ) + "&requestType=" + l_id +
                    "&fromDate=" + findViewById<TextView>(R.id.req_start_date).text +
                    "&toDate=" + findViewById<TextView>(R.id.req_end_date).text +
                    "&purpose=" + URLEncoder.encode(findViewById<EditText>(R.id.remarks1).text.toString(), "UTF-8") +
                    "&reason=" + reason_id +

                    "&SID=" + sharedPreferences.getString("sessionID", "")


        // the session id is kept out of the log
        Log.d("001", url.substringBefore("&SID="))
        // An anonymous StringRequest subclass is used only to override getParams.
        val request =
            object : StringRequest(
                Request.Method.POST, url,
                Response.Listener<String> { response ->

                    Log.d("001", "" + response)


                    try {
                        // On success the body is a single JSON object, not an array as in the list
                        // requests; a serviceStatus body takes the same status path as the lists.
                        if (!response.contains("serviceStatus")) {
                            try {
                                val obj1 = JSONObject(response)

                                // messageCode "1" shows messageDesc in a plain dialog and the user
                                // stays on this screen; any other code shows a
                                // ValidationInfoDialog that leads back to DashboardHR.
                                if (obj1.getString("messageCode") == "1") {

                                    // Inside the listener lambda, this still refers to the
                                    // activity, which gives the builder the activity context it
                                    // needs to show a dialog.
                                    val dialogBuilder = AlertDialog.Builder(this)

                                    val inflater =
                                        applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                    val dialogView =
                                        inflater.inflate(R.layout.dialog_show_message, null)
                                    dialogBuilder.setView(dialogView)

                                    val alertDialog = dialogBuilder.create()

                                    dialogView.findViewById<TextView>(R.id.idDialogTitle).text =
                                        "Message"
                                    dialogView.findViewById<TextView>(R.id.idDialogDescription).text =
                                        obj1.getString("messageDesc")

                                    dialogView.findViewById<Button>(R.id.idMessageOkButton)
                                        .setOnClickListener {

                                            alertDialog.dismiss()
                                        }

                                    alertDialog.show()
                                } else {
                                    try {
                                        val bundle = Bundle()

                                        bundle.putString("display_message", obj1.getString("messageDesc"))
                                        val dialog = ValidationInfoDialog.newInstance()
                                        dialog.arguments = bundle
                                        // The callback ignores status, so any action in that
                                        // dialog opens DashboardHR with a slide animation and
                                        // finishes this screen.
                                        dialog.callback = object : ValidationInfoDialog.Callback {
                                            override fun onActionClick(status: String) {
                                                val intent = Intent(this@RequestHR, DashboardHR::class.java)
                                                val bundle = ActivityOptionsCompat.makeCustomAnimation(this@RequestHR,
                                                    android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle()
                                                startActivity(intent, bundle)
                                                finish()

                                            }

                                        }
                                        dialog.show(supportFragmentManager, "tag")

                                    } catch (e: Exception) {

                                        // Used if the dialog cannot be shown; a missing
                                        // messageDesc here throws again and is caught by the
                                        // handler at the end of this try block.
                                        Toast.makeText(applicationContext,
                                            obj1.getString("messageDesc"), Toast.LENGTH_LONG)
                                            .show()

                                    }
                                }


                            } catch (ex: Exception) {
                                // Catches a body that is not a JSON object and a missing
                                // messageCode or messageDesc, and shows the message with an
                                // asterisk in front.
                                Toast.makeText(applicationContext, "*" + ex.message, Toast.LENGTH_LONG).show()
                            }

                        }

                        else{
                            // The same status handling as the list requests: code and message are
                            // read from the first array element.
                            val jsonArray = JSONArray(response)
                            val jObject = jsonArray.getJSONObject(0)
                            try{
                                val bundle = Bundle()
                                val code = jObject.getString("code")
                                val message = jObject.getString("message")
                                bundle.putString("display_message_code", code)
                                bundle.putString("display_message", message)
                                val dialog = ValidationInfoDialogCommon.newInstance()
                                dialog.arguments = bundle
                                dialog.show(supportFragmentManager, "tag")

                            }catch (e: Exception){
                                Toast.makeText(applicationContext, jObject.getString("message"), Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: JSONException) {
                        Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                    }

                },
                Response.ErrorListener { error ->

                    Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG).show()

                }
            )
            {
                // Returns an empty map, so no form fields are sent and every value reaches the
                // server through the URL.
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()


                    return params
                }
            }

        VolleySingleton.getInstance()?.addToRequestQueue(request)

    }




    /**
     * The home item closes the screen without opening DashboardHR and is still passed on to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem ): Boolean {


        if (item.itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * position must be a valid index into both docTypes and docTypesId; the method sets l_name and
     * l_id from them and shows the chosen name in a toast.
     */
    override fun onItemSelected(
            parent: AdapterView<*>, view: View,
            position: Int, id: Long
    ) {


        l_name=docTypes.get(position)
        l_id=docTypesId.get(position)

        zedLog("001","710")

        Toast.makeText(
            applicationContext, ""
                    + docTypes.get(position),
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }




    /**
     * The superclass back handling runs first; then DashboardHR is started with a slide-in from
     * the left and this activity is finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this@RequestHR, DashboardHR::class.java)
        val bundle =
            ActivityOptions.makeCustomAnimation(this , android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle()
        startActivity(intent, bundle)
        finish()
    }

    /**
     * Updates the label and closes the sheet, then compares the new id with l_id before
     * overwriting it. For example, with l_id 7, picking 9 clears the reason while picking 7 again
     * keeps it.
     */
    override fun onClickLetter(name: String , id:String) {
        findViewById<TextView>(R.id.new_spinner).text = name
        dialog?.dismiss()
        l_name=name
        // The reason list depends on l_id, so a reason of another letter type is dropped.
        if (id != l_id) {
            reason_name = ""
            reason_id = ""
            findViewById<TextView>(R.id.rq_res_text_spinner).text = ""
        }
        // Must come after the comparison above, or a change of letter type could never be
        // detected.
        l_id=id


    }

    /**
     * Shows the picked reason and stores its id, which loadData sends as the reason parameter.
     */
    override fun onClickReason(name: String , id:String) {
        findViewById<TextView>(R.id.rq_res_text_spinner).text = name
        dialog?.dismiss()
        reason_name=name
        reason_id=id


    }
}
