/*
 * Lets an employee pick a letter type, enter a purpose and send a letter request to the server,
 * then shows the server's answer. Tapping the new_spinner field opens a bottom sheet that fetches
 * letter types with the session id and lists them. A pick comes back through onClickLetter, which
 * stores its name and code in l_name and l_id. The spinner path through onItemSelected writes the
 * same two fields from the parallel docTypes and docTypesId lists, so whichever choice happened
 * last is the one sent. The submit button asks for confirmation and calls loadData only on "yes";
 * both server calls treat a body containing "serviceStatus" as an error array whose first object
 * carries a code and message.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.app.AlertDialog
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

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.bottomsheet.BottomSheetDialog

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.net.URLEncoder

/**
 * Implements LetterOnItemClick so that onClickLetter can receive a letter type picked in the
 * bottom sheet, and acts as the spinner's own selection listener.
 */
class Letter : AppCompatActivity(), AdapterView.OnItemSelectedListener, LetterOnItemClick {
    private var spinner: Spinner? = null
    /**
     * Names shown by the spinner; docTypesId holds the matching codes at the same indexes.
     */
    private var docTypes: ArrayList<String>? = null
    /**
     * Holds the bottom sheet from the latest tap on new_spinner; each tap builds a new one, and
     * onClickLetter dismisses whichever is current.
     */
    var dialog: BottomSheetDialog? = null
    private var docTypesId: ArrayList<String>? = null
    /**
     * Name and code of the chosen letter type, empty until a choice is made; loadData sends only
     * l_id, as the type parameter.
     */
    var l_name = ""
    var l_id = ""
    /**
     * Shared by every opening of the bottom sheet: it is cleared before each fetch and refilled by
     * the response, and each new LetterAdapter wraps this same list.
     */
    val letterTypes = ArrayList<LetterType>()
    internal lateinit var adapter: ArrayAdapter<String>
    /**
     * Assigned when the bottom sheet opens, before its request is queued, so the response callback
     * that sets its adapter finds it initialized.
     */
    internal lateinit var rv:RecyclerView
    /**
     * Shows s in the new_spinner field, closes the sheet, and stores s as l_name and s2 as l_id,
     * the value loadData sends as the type.
     */
    override fun onClickLetter(s: String, s2: String) {
        val tv_value = findViewById<TextView>(R.id.new_spinner)
        tv_value.text=s
        dialog?.dismiss()
        l_name = s
        l_id = s2
    }
    var complaint_array = arrayOf("Complaint", "Suggestion")
    var complaint_array_id = arrayOf("Complaint", "Suggestion")
    var userSelected = "Complaint"
    val online_data = ArrayList<Types>()

    internal lateinit var list: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.leave)

        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        // The toolbar's navigation icon goes through onBackPressed, so it lands on DashboardHR
        // just like the system back button.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        // Both lists must exist before the spinner adapter at the end of onCreate wraps docTypes.
        docTypes = ArrayList()
        docTypesId = ArrayList()

        findViewById<TextView>(R.id.new_spinner).setOnClickListener {
            // Inflated with a null parent because the bottom sheet becomes its container through
            // setContentView below.
            val view = layoutInflater.inflate(R.layout.ui_container_bottom_sheet_dialog_fragment, null)
            dialog = BottomSheetDialog(this)

            rv = view.findViewById(R.id.recycler_main_id)
            rv.layoutManager = LinearLayoutManager(this)


            val sharedPreferences = this.getSharedPreferences(
                "PREFERENCE_EMP",
                Context.MODE_PRIVATE
            )

            // Emptied before the request so a reopened sheet does not show the previous fetch's
            // rows a second time.
            letterTypes.clear()

            // SID= and the session id are appended directly to API_LETTER_TYPES; the POST carries
            // no body fields.
            val stringRequest = StringRequest(
                Request.Method.POST, Utility.API_LETTER_TYPES+"SID="+ sharedPreferences.getString("sessionID",""),
                object : com.android.volley.Response.Listener<String> {
                    override fun onResponse(response: String) {
                        zedLog("001", response)

                        try {
                            // A body containing the text serviceStatus anywhere is read as an
                            // error array whose first object holds code and message; anything else
                            // is read as the array of letter types.
                            if (!response.contains("serviceStatus")) {

                                val jsonArray = JSONArray(response)
                                val size = jsonArray.length()
                                for (i in 0 until size) {
                                    // A row missing documentName or documentCode is skipped
                                    // without a message, and the remaining rows still load.
                                    try {
                                        val eachObj = jsonArray.getJSONObject(i)

                                        val documentName = eachObj.getString("documentName")
                                        val documentCode = eachObj.getString("documentCode")

                                        letterTypes.add(
                                            LetterType(
                                                documentName,
                                                documentCode
                                            )
                                        )
                                    } catch (e: JSONException) {
                                    }
                                    // Runs after every row, so the final adapter covers all parsed
                                    // rows; for an empty array no adapter is set and the list
                                    // stays blank.
                                    rv.adapter=LetterAdapter(letterTypes)
                                }
                            } else {
                                val jsonArray = JSONArray(response)
                                val eachObj = jsonArray.getJSONObject(0)
                                try {
                                    // The common dialog gets the server's code and message; if
                                    // building or showing it throws, the message appears as a
                                    // toast instead.
                                    val bundle = Bundle()
                                    bundle.putString("display_message_code", eachObj.getString("code"))
                                    bundle.putString("display_message", eachObj.getString("message"))
                                    val validationInfoDialogCommon =
                                        ValidationInfoDialogCommon.newInstance()
                                    validationInfoDialogCommon.arguments = bundle
                                    validationInfoDialogCommon.show(supportFragmentManager, "tag")
                                } catch (e: Exception) {
                                    Toast.makeText(
                                        applicationContext,
                                        eachObj.getString("message"),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        } catch (e: JSONException) {
                            // Reached when the body is not a JSON array, including an error reply
                            // whose array is empty, since getJSONObject(0) then throws.
                            Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                        }
                    }

                },
                object : com.android.volley.Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG).show()
                    }
                }
            )

            // If getInstance returns null, the request is never queued and the sheet opens with no
            // rows.
            val instance = VolleySingleton.getInstance()
            instance?.addToRequestQueue(stringRequest)
            dialog!!.setContentView(view)
            dialog!!.show()

        }

        spinner = findViewById(R.id.spinner1)
        spinner!!.onItemSelectedListener = this
        val bounce = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        val myImage2 = findViewById<ImageView>(R.id.id_logo)
        myImage2.startAnimation(bounce)

        // Submit asks for confirmation first. Only the answer "yes" reaches loadData, and any
        // exception from loadData or from showing the dialog is dropped without a message.
        findViewById<Button>(R.id.btnSignIn).setOnClickListener {
            Utility.vibratorOnClick(applicationContext)
            try {
                val bundle = Bundle()
                bundle.putString("display_message", "")

                val validationInfoDialogConfirm = ValidationInfoDialogConfirm.newInstance()
                validationInfoDialogConfirm.arguments = bundle
                validationInfoDialogConfirm.setCallback(object: ValidationInfoDialogConfirm.Callback {
                    override fun onActionClick(name: String)
                    {
                        if (name == "yes") {
                            try {
                                loadData(applicationContext)
                            } catch (e: Exception) {
                            }
                        }
                    }
                })
                validationInfoDialogConfirm.show(supportFragmentManager, "tag")
            } catch (e: Exception) {

            }

        }
        // ArrayAdapter keeps a reference to the docTypes list object itself, not a copy, so the
        // spinner reads whatever docTypes() has placed there.
        spinner!!.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, docTypes!!)
    }

    /**
     * Refills docTypes and docTypesId in step from the letter types endpoint, without a session
     * id, adding each row's name and then its code. onItemSelected later reads both lists at the
     * same position. A body that is not a JSON array shows a toast, while network errors are
     * ignored.
     */
    private fun docTypes() {


        docTypes!!.clear()
        docTypesId!!.clear()

        val stringRequest = StringRequest(
            Request.Method.POST, Utility.API_LETTER_TYPES,
            object : com.android.volley.Response.Listener<String> {
                override fun onResponse(response: String) {
                    try {
                        val jsonArray = JSONArray(
                            response
                        )

                        for (i in 0 until jsonArray.length()) {
                            try {

                                val jsonObject = jsonArray.getJSONObject(i)

                                docTypes!!.add(jsonObject.getString("documentName"))
                                docTypesId!!.add(jsonObject.getString("documentCode"))

                            } catch (e: JSONException) {
                            }

                        }
                    } catch (e: JSONException) {
                        Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                    }

                }
            },
            object : com.android.volley.Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {

                }
            }
        )

        val instance = VolleySingleton.getInstance()
        instance?.addToRequestQueue(stringRequest)


    }

    /**
     * Sends the letter request built from the current l_id and the remarks field, with every value
     * in the query string, and shows the server's reply as a dialog or toast.
     */
    internal fun loadData(applicationContext: Context) {

        val sharedPref_emp = applicationContext.getSharedPreferences(
            "PREFERENCE_EMP",
            Context.MODE_PRIVATE
        )
        // Example: the remarks "visa & bank" encode as "visa+%26+bank", so the URL ends in
        // &type=<l_id>&purpose=visa+%26+bank&SID=<session>. Because the remarks are encoded, they
        // cannot contain a raw &SID= that would cut the logged line short.
        val API_LETTER =
            Utility.API_LETTER + sharedPref_emp.getString("driverId", "") + "&type=" +
                    l_id + "&purpose=" +
                    URLEncoder.encode(findViewById<EditText>(R.id.remarks1).text.toString(), "UTF-8") +
                    "&SID=" + sharedPref_emp.getString("sessionID", "")

        // The session id is left out of the log
        Log.d("001", API_LETTER.substringBefore("&SID="))

        // An anonymous subclass, so that getParams can be overridden below.
        val stringRequest = object : StringRequest(
            Request.Method.POST, API_LETTER,
            object : com.android.volley.Response.Listener<String> {
                override fun onResponse(response: String) {

                    Log.d("001", "" + response)
                    // The same serviceStatus test as the bottom-sheet fetch decides between a
                    // single result object and the error array.
                    if (!response.contains("serviceStatus")) {
                        try {
                            val responseA = JSONObject(response)

                            // Code "1" shows a plain message dialog and stays on this screen. Any
                            // other code falls through to ValidationInfoDialog, whose button leads
                            // to DashboardHR.
                            if (responseA.getString("messageCode") == "1") {

                                // Built on the activity rather than applicationContext, because an
                                // AlertDialog needs an activity window.
                                val builder = AlertDialog.Builder(this@Letter)

                                val inflater = applicationContext
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                val dialogView = inflater.inflate(R.layout.dialog_show_message, null)
                                builder.setView(dialogView)

                                val dialog = builder.create()

                                val title = dialogView.findViewById<TextView>(R.id.idDialogTitle)
                                title.text = "Message"

                                val description =
                                    dialogView.findViewById<TextView>(R.id.idDialogDescription)
                                description.text = responseA.getString("messageDesc")

                                val okButton = dialogView.findViewById<Button>(R.id.idMessageOkButton)
                                okButton.setOnClickListener {
                                    dialog.dismiss()
                                }

                                dialog.show();

                                // Keeps the ValidationInfoDialog below from also appearing for
                                // code "1".
                                return
                            }

                            try{

                                val bundle=Bundle()
                                bundle.putString("display_message",
                                    responseA.getString("messageDesc")
                                )

                                val validationInfoDialog=ValidationInfoDialog.newInstance()
                                validationInfoDialog.arguments=bundle
                                // The callback ignores which action was clicked: any action opens
                                // DashboardHR with a slide animation and finishes this screen.
                                validationInfoDialog.setCallback(object : ValidationInfoDialog.Callback {
                                    override fun onActionClick(name: String) {
                                        val intent = Intent(
                                            this@Letter,
                                            DashboardHR::class.java
                                        )
                                        val options =
                                            ActivityOptionsCompat.makeCustomAnimation(
                                                this@Letter,
                                                android.R.anim.slide_in_left,
                                                android.R.anim.slide_out_right
                                            ).toBundle()
                                        this@Letter.startActivity(
                                            intent,
                                            options
                                        )
                                        this@Letter.finish()
                                    }
                                })
                                validationInfoDialog.show(supportFragmentManager, "tag")
                            }catch (e:Exception)
                            {
                                // Fallback when the dialog cannot be built or shown; if
                                // messageDesc is missing, this toast also fails and the error is
                                // swallowed.
                                try {

                                    Toast.makeText(
                                        applicationContext,
                                        responseA.getString("messageDesc")
                                        ,
                                        Toast.LENGTH_LONG
                                    ).show()

                                } catch (e: Exception) {

                                }
                            }
                        } catch (e: Exception) {
                            // Reached when the body is not a JSON object or lacks messageCode.
                            Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        // Error array handling mirrors the bottom-sheet fetch: code and message
                        // from the first object go to the common dialog, with a toast as fallback.
                        try {
                            val jsonArray = JSONArray(response)
                            val eachObj = jsonArray.getJSONObject(0)
                            try {
                                val bundle = Bundle()
                                bundle.putString("display_message_code", eachObj.getString("code"))
                                bundle.putString("display_message", eachObj.getString("message"))
                                val validationInfoDialogCommon =
                                    ValidationInfoDialogCommon.newInstance()
                                validationInfoDialogCommon.arguments = bundle
                                validationInfoDialogCommon.show(supportFragmentManager, "tag")


                            } catch (e: Exception) {
                                Toast.makeText(
                                    applicationContext,
                                    eachObj.getString("message"),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } catch (e: JSONException) {
                            Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                        }
                    }

                }
            },
            object : com.android.volley.Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG)
                        .show()
                }
            }
        ) {
            // Returns an empty map, so the POST body carries no form fields and everything travels
            // in the URL built above.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val data = HashMap<String, String>()

                return data
            }
        }


        // A null instance means the request is silently not sent.
        val instance = VolleySingleton.getInstance()
        instance?.addToRequestQueue(stringRequest)
    }

    /**
     * Unlike onBackPressed, the Up/Home item only finishes, without starting DashboardHR.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Copies the name and code at the selected position into l_name and l_id and toasts the name;
     * position indexes docTypes and docTypesId alike.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        l_name = docTypes!![position]
        l_id = docTypesId!![position]
        Toast.makeText(applicationContext, docTypes!![position], Toast.LENGTH_LONG).show()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    /**
     * super.onBackPressed already finishes the activity. This then opens DashboardHR with a
     * slide-in from the left, so back always lands on the dashboard rather than on whichever
     * screen came before.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(
            this@Letter,
            DashboardHR::class.java
        )
        val options =
            ActivityOptions.makeCustomAnimation(
                this@Letter,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        this@Letter.startActivity(
            intent,
            options
        )
        this@Letter.finish()
    }

    data class Types(val id: String, val name: String)

}
