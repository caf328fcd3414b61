/*
 * Lets a signed-in user send a complaint or suggestion text to a server and reacts to the reply.
 * The type is kept in userSelected as "c" or "s", set by the bottom sheet behind new_spinner or by
 * the spinner, whichever was used last, and the remarks field supplies the text. Pressing
 * btnComplaint shows a confirmation dialog, and only a "yes" answer calls loadData, which builds
 * the request URL from shared preferences and queues a POST through VolleySingleton. The response
 * listener picks a branch from the raw body's shape and codes: it can return to Dashboard, clear
 * the session and open SignUp, open DriverSurvey, or just show the server's message. Toolbar
 * navigation and the back key both end on Dashboard.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.panaceasoft.pskotlinmaterial.adapter.uicomponent.container.spinner.UiContainerCustomSpinnerAdapter

import kotlinx.android.synthetic.main.complaint.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.net.URLEncoder

class Complaint : AppCompatActivity(), AdapterView.OnItemSelectedListener {
    internal lateinit var adapter :ArrayAdapter<String>
    internal lateinit var list : ArrayList<String>
    /**
     * Labels shown by the spinner; onItemSelected turns the label at the chosen position into the
     * one-letter type, so their first letters must stay "c" and "s".
     */
    var complaint_array=arrayOf("Complaint","Suggestion")
    var icons= intArrayOf(R.drawable.ic_remove_red_eye_black_24dp,R.drawable.ic_remove_red_eye_black_24dp)
    /**
     * Starts as "c", so a request sent before any choice is made goes out as a complaint.
     */
    var userSelected="c"
    /**
     * Holds the most recent bottom sheet; the option handlers dismiss through this field, and each
     * click on new_spinner replaces it with a new dialog.
     */
    var dialog : BottomSheetDialog? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complaint)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        // Navigation clicks go through onBackPressed, so they also start Dashboard rather than
        // only closing this screen.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)
        val animSlideUp = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        id_logo_complaint.startAnimation(animSlideUp)

        // Bottom sheet to pick between complaint ("c") and suggestion ("s")
        new_spinner.setOnClickListener {
            // The sheet layout is inflated fresh on every click with no parent, so no state
            // carries over between openings.
            val view = layoutInflater.inflate(R.layout.ui_bottom_sheet_complaint, null)
            dialog = BottomSheetDialog(this@Complaint)
            val complaint = view.findViewById<LinearLayout>(R.id.complaint)
            val suggestion = view.findViewById<LinearLayout>(R.id.suggestion)
            complaint.setOnClickListener(View.OnClickListener {
                userSelected = "c"
                dialog!!.dismiss()
                // Updates the visible label so it matches the type that loadData will send.
                val new_spinner = findViewById<TextView>(R.id.new_spinner)
                new_spinner.text = "Complaint"

            })
            suggestion.setOnClickListener(View.OnClickListener {
                userSelected = "s"
                dialog!!.dismiss()
                val new_spinner = findViewById<TextView>(R.id.new_spinner)
                new_spinner.text = "Suggestion"

            })
            dialog!!.setContentView(view)
            dialog!!.show()
        }


        // The activity itself handles spinner selections, which overwrite userSelected.
        spinner.onItemSelectedListener = this
        list = ArrayList<String>(complaint_array.toList())

        adapter= ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list)
        var adapter=UiContainerCustomSpinnerAdapter(applicationContext,complaint_array,complaint_array)
        // Both adapter arguments are complaint_array, so a spinner position is also an index into
        // complaint_array as used in onItemSelected.
        spinner.adapter = adapter
        btnComplaint.setOnClickListener {
            Utility.vibratorOnClick(applicationContext)
            // Any exception while building or showing the confirmation dialog is swallowed, so the
            // click then does nothing visible.
            try {
                val bundle = Bundle()
                bundle.putString("display_message", "")
                val dialog = ValidationInfoDialogConfirm.newInstance()
                dialog.arguments = bundle
                dialog.setCallback(object : ValidationInfoDialogConfirm.Callback {
                    override fun onActionClick(name: String) {
                        // Only the "yes" action sends the request; any other action name closes
                        // the dialog without a network call.
                        if (name == "yes") {
                            loadData()
                        }
                    }
                })
                dialog.show(supportFragmentManager, "tag")

            } catch (ex: java.lang.Exception) {


            }
        }
    }
    /**
     * Reads the driver id and session id saved under PREFERENCE_EMP, sends them with the type and
     * remarks, and handles the reply asynchronously on Volley's listeners.
     */
    fun loadData(){
        val sharedPreference = getSharedPreferences("PREFERENCE_EMP",
            Context.MODE_PRIVATE)
        // Only the remarks are URL-encoded; for example remarks "late bus" become "late+bus",
        // giving a URL ending "&type=c&remarks=late+bus&SID=" followed by the session id. A
        // missing key contributes an empty string.
        var url =
            Utility.API_COMPLAINT +sharedPreference.getString("driverId","")+
              "&type="+userSelected+
              "&remarks="+URLEncoder.encode(remarks.text.toString(), "UTF-8")+
              "&SID="+sharedPreference.getString("sessionID","")
        // Logs the URL only up to "&SID=", so the session id is left out of the log.
        Log.d("002", url.substringBefore("&SID="))
        val stringRequest =
            object : StringRequest(Request.Method.POST, url,
                Response.Listener { s ->
                    Log.d("complaint test", s)
                    try {
                        // Checked first, so any body containing "serviceStatus" takes the last
                        // branch no matter what else it holds.
                        if (!s.contains("serviceStatus")) {
                            // The object-or-array choice is a plain substring test on the raw
                            // text; a body without "[" is parsed as a single JSON object.
                            if (!s.contains("[")) {
                                val jsonObjectMain = JSONObject(s)
                                val messageCode = jsonObjectMain.getString("messageCode")
                                // "0" marks success: the dialog's action returns to Dashboard. Any
                                // other code only shows messageDesc.
                                if (messageCode == "0") {
                                    try {
                                        val bundle = Bundle()
                                        bundle.putString("display_message", jsonObjectMain.getString("messageDesc"))
                                        val dialog = ValidationInfoDialog.newInstance()
                                        dialog.arguments = bundle
                                        dialog.setCallback(object : ValidationInfoDialog.Callback {
                                            override fun onActionClick(name: String) {

                                                try {
                                                    // Finishing after starting Dashboard removes this
                                                    // screen, so back from Dashboard does not return to
                                                    // the sent form.
                                                    val intent = Intent(this@Complaint, Dashboard::class.java)
                                                    val bndlanimation = ActivityOptionsCompat.makeCustomAnimation(this@Complaint, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle()
                                                    startActivity(intent, bndlanimation)
                                                    finish()
                                                } catch (ex: java.lang.Exception) {

                                                }

                                            }
                                        })
                                        dialog.show(supportFragmentManager, "tag")

                                    } catch (ex: java.lang.Exception) {
                                        Toast.makeText(
                                            applicationContext,
                                            jsonObjectMain.getString("messageDesc"),
                                            Toast.LENGTH_LONG
                                        ).show()

                                    }

                                } else {
                                    // For a non-zero messageCode the dialog's callback is empty,
                                    // so the user stays on the form and can edit and resend.
                                    try {
                                        val bundle = Bundle()
                                        bundle.putString("display_message", jsonObjectMain.getString("messageDesc"))
                                        val dialog = ValidationInfoDialog.newInstance()
                                        dialog.arguments = bundle
                                        dialog.setCallback(object : ValidationInfoDialog.Callback {
                                            override fun onActionClick(name: String) {

                                            }
                                        })
                                        dialog.show(supportFragmentManager, "tag")

                                    } catch (ex: java.lang.Exception) {
                                        Toast.makeText(
                                            applicationContext,
                                            jsonObjectMain.getString("messageDesc"),
                                            Toast.LENGTH_LONG
                                        ).show()

                                    }
                                }
                            } else {
                                // Only the first array element is read; its "code" chooses between
                                // session expiry, survey and a plain message.
                                try {
                                    val jsonarray = JSONArray(s)
                                    val jsonObject = jsonarray.getJSONObject(0)
                                    // Code "2": the dialog's action clears the stored session and
                                    // sends the user to SignUp.
                                    if (jsonObject.getString("code").equals("2")) {
                                        try {
                                            val bundle = Bundle()
                                            bundle.putString(
                                                "display_message",
                                                jsonObject.getString("message")
                                            )
                                            val dialog = ValidationInfoDialog.newInstance()
                                            dialog.arguments = bundle
                                            dialog.setCallback(object :
                                                ValidationInfoDialog.Callback {
                                                override fun onActionClick(name: String) {
                                                    // Session expired: clear it and go back to sign-up
                                                    var editor = sharedPreference.edit()
                                                    // Setting "session" to false in the same preferences
                                                    // file is what marks the user as signed out; apply
                                                    // writes it in the background.
                                                    editor.putBoolean("session", false)
                                                    editor.apply()


                                                    val intent =
                                                        Intent(this@Complaint, SignUp::class.java)
                                                    val bndlanimation =
                                                        ActivityOptionsCompat.makeCustomAnimation(
                                                            this@Complaint,
                                                            android.R.anim.slide_in_left,
                                                            android.R.anim.slide_out_right
                                                        ).toBundle()
                                                    startActivity(intent, bndlanimation)
                                                    finish()
                                                }
                                            })
                                            dialog.show(supportFragmentManager, "tag")

                                        } catch (ex: java.lang.Exception) {
                                            Toast.makeText(
                                                applicationContext,
                                                jsonObject.getString("message"),
                                                Toast.LENGTH_LONG
                                            ).show()

                                        }
                                    } else if(jsonObject.getString("code").equals("3")){
                                        // Code "3" opens DriverSurvey at once with no message
                                        // shown, and finishes this screen.
                                        try {
                                            val intent =
                                                Intent(this@Complaint, DriverSurvey::class.java)
                                            val bndlanimation =
                                                ActivityOptionsCompat.makeCustomAnimation(
                                                    this@Complaint,
                                                    android.R.anim.slide_in_left,
                                                    android.R.anim.slide_out_right
                                                ).toBundle()
                                            startActivity(intent, bndlanimation)
                                            finish()

                                        }catch (ex: java.lang.Exception){

                                        }
                                    }
                                    else{ try {
                                        // Any other code shows the server's message with an empty
                                        // callback, leaving the user on this screen.
                                        val bundle = Bundle()
                                        bundle.putString(
                                            "display_message",
                                            jsonObject.getString("message")
                                        )
                                        val dialog = ValidationInfoDialog.newInstance()
                                        dialog.arguments = bundle
                                        dialog.setCallback(object :
                                            ValidationInfoDialog.Callback {
                                            override fun onActionClick(name: String) {


                                            }
                                        })
                                        dialog.show(supportFragmentManager, "tag")

                                    } catch (ex: java.lang.Exception) {
                                        Toast.makeText(
                                            applicationContext,
                                            jsonObject.getString("message"),
                                            Toast.LENGTH_LONG
                                        ).show()

                                    }
                                    }

                                } catch (e: JSONException) {
                                    // A parse error in the array branch is only printed and never
                                    // shown, because this inner catch keeps it from reaching the
                                    // outer toast.
                                    e.printStackTrace()
                                }

                            }

                        } else {
                            // This branch parses before the try below (a parse error goes to the outer
                            // catch), and it passes the server's code to ValidationInfoDialogCommon
                            // along with the message.
                            val jsonarray = JSONArray(s)
                            val jsonObject = jsonarray.getJSONObject(0)
                            try {
                                val bundle = Bundle()
                                bundle.putString(
                                    "display_message_code",
                                    jsonObject.getString("code")
                                )
                                bundle.putString(
                                    "display_message",
                                    jsonObject.getString("message")
                                )
                                val dialog =
                                    ValidationInfoDialogCommon.newInstance()
                                dialog.arguments = bundle
                                // No callback is set on this dialog, so closing it does not move
                                // to another screen from here.
                                dialog.show(supportFragmentManager, "tag")

                            } catch (ex: java.lang.Exception) {
                                Toast.makeText(
                                    applicationContext,
                                    jsonObject.getString("message"),
                                    Toast.LENGTH_LONG
                                ).show()

                            }

                        }
                    } catch (e: JSONException) {
                        // Catches JSON errors not handled inside, such as a missing messageCode
                        // key, and shows the parser's message prefixed with "*".
                        Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                    }
                }, Response.ErrorListener { error ->
                    Log.d("002",error.message.toString())
                    // Network and HTTP failures only toast the error message; when the error has
                    // no message the toast reads "null".
                    Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG).show()
                }) {
                // All values travel in the URL query string; this empty map means the POST body
                // carries no form fields.
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    return params
                }
            }

        // The safe call means that when getInstance returns null, no request is queued and the
        // user sees nothing.
        val mRequestQueue = VolleySingleton.getInstance()

        mRequestQueue?.addToRequestQueue(stringRequest)
    }
    /**
     * Leaves userSelected unchanged when the spinner reports no selection.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    /**
     * The home item only finishes this activity; it does not start Dashboard the way onBackPressed
     * does.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // This stores the one-letter code of the label from complaint_array ("c" or "s"), as the
        // bottom sheet does. Whichever handler ran last decides what loadData sends.
        userSelected=complaint_array[position].substring(0, 1).lowercase()
        // Shows the chosen label each time the selection changes.
        Toast.makeText(applicationContext,"" + complaint_array[position], Toast.LENGTH_LONG).show()
    }

    override fun onBackPressed() {
        // The superclass call runs first, then Dashboard is started with a slide animation and
        // this activity is finished, so leaving always ends on Dashboard.
        super.onBackPressed()

        startActivity(Intent(this,
            Dashboard::class.java), ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle())
        finish()
    }
}
