/*
 * Runs a sign-up screen that skips straight to Dashboard when the stored session flag is set, and
 * otherwise waits for the create-account button. The click handler checks the staff id and mobile
 * fields, strips a leading zero from the mobile number and sends both in the URL of a Volley POST.
 * The success listener copies fields from the JSON reply into the PREFERENCE_EMP preferences and,
 * on code "0", moves on to VerificationPhone; any other reply shows the server's message. Failed
 * requests go to errorHandling, which picks a toast from the error's class. The loader bar is
 * shown before sending and hidden again by both listeners.
 */
package com.fenrovik.employeeservice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import org.json.JSONException
import org.json.JSONObject

class SignUp : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.sign_up)

        // Find the toolbar view inside the activity layout
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        val myAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)

        findViewById<ImageView>(R.id.id_logo).startAnimation(myAnim)

        val context = this

        // This preferences file is read here for the session flag and written later by the success
        // listener. The session key itself is never written in this class.
        val sharedPreferences = getSharedPreferences("PREFERENCE_EMP", MODE_PRIVATE)

        if (sharedPreferences.getBoolean("session", false)) {

            val intent = Intent(context, Dashboard::class.java)

            val bundle = ActivityOptionsCompat.makeCustomAnimation(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle()

            startActivity(intent, bundle)

            // finish() only schedules the close. onCreate keeps running, so the button listener
            // below is still attached.
            finish()

        }

        // Each tap reads the fields afresh. The checks run in order, and the first one that fails
        // shows its message and returns, so at most one validation message appears per tap.
        findViewById<Button>(R.id.btnCreateAccount).setOnClickListener {
            Utility.vibratorOnClick(applicationContext)

            val editStaffId = findViewById<EditText>(R.id.staff_id)

            // A length of 0 or 1 is rejected, so a one-character id such as "7" fails. The text is
            // not trimmed, so spaces count toward the length.
            if (editStaffId.text.toString().length <= 1) {

                // The message reaches the dialog under display_message. The callback does nothing,
                // so closing the dialog just returns to the form. If building or showing the
                // dialog throws, a toast with the same text appears instead.
                try {

                    val bundle = Bundle()

                    bundle.putString("display_message", "Enter your driver id")

                    val dialogTwo = ValidationInfoDialog.newInstance()

                    dialogTwo.arguments = bundle

                    dialogTwo.setCallback(object : ValidationInfoDialog.Callback {

                        override fun onActionClick(name: String) {


                        }

                    })

                    dialogTwo.show(supportFragmentManager, "tag")

                } catch (ex: Exception) {

                    Toast.makeText(applicationContext, "* Enter your driver id", Toast.LENGTH_LONG).show()

                }

                return@setOnClickListener

            }

            val editMobile = findViewById<EditText>(R.id.staff_mobile)

            // This uses the same two-character minimum as the id, which also means the
            // first-character check below always has a character to read.
            if (editMobile.text.toString().length <= 1) {

                try {

                    val bundle = Bundle()

                    bundle.putString("display_message", "Enter your mobile #")

                    val dialogTwo = ValidationInfoDialog.newInstance()

                    dialogTwo.arguments = bundle

                    dialogTwo.setCallback(object : ValidationInfoDialog.Callback {

                        override fun onActionClick(name: String) {


                        }

                    })

                    dialogTwo.show(supportFragmentManager, "tag")

                } catch (ex: Exception) {

                    Toast.makeText(applicationContext, "* Enter your mobile #", Toast.LENGTH_LONG).show()

                }


                return@setOnClickListener
            }

            // Holds the number as it is sent. For example, "0771234567" becomes "771234567", while
            // "771234567" is kept as typed. Only one leading zero is removed, so "0077" is sent as
            // "077".
            var mobile = ""

            // A leading zero is dropped from the mobile number
            if (this.findViewById<EditText>(R.id.staff_mobile).getText()[0].toString() == "0") {
                Log.d("002", "true" + findViewById<EditText>(R.id.staff_mobile).getText().subSequence(1, findViewById<EditText>(R.id.staff_mobile).getText().length).toString())
                mobile = findViewById<EditText>(R.id.staff_mobile).getText().subSequence(1, findViewById<EditText>(R.id.staff_mobile).getText().length).toString()

            } else {
                Log.d("002", "false" + findViewById<EditText>(R.id.staff_mobile).getText())
                mobile = findViewById<EditText>(R.id.staff_mobile).getText().toString()

            }


            // The loader is shown before the request is built, and it is hidden again by whichever
            // listener fires.
            findViewById<ProgressBar>(R.id.loginLoader).visibility = View.VISIBLE
            try {
                // Hiding the keyboard is best effort. Any exception is swallowed, so the request
                // still goes out.
                hideSoftKeyBoard(applicationContext, findViewById<ScrollView>(R.id.activity_loginsignup_style2))
            } catch (ex: Exception) {

            }

            // The id is upper-cased with the default locale before sending, so "ab12" is sent as
            // "AB12".
            val username = findViewById<EditText>(R.id.staff_id).text.toString().toUpperCase()

            Log.d("login", username)

            // The id and the mobile number are concatenated into the URL without encoding, so they
            // travel as query text rather than in the POST body.
            val stringRequest = object : StringRequest(com.android.volley.Request.Method.POST,

                    Utility.API_SIGN_UP + username + "&mobileNo=" + mobile,

                    Response.Listener<String> { response ->

                        findViewById<ProgressBar>(R.id.loginLoader).visibility = View.GONE

                        Log.d("login", Utility.API_SIGN_UP + username + "&mobileNo=" + mobile)

                        try {

                            // A reply that is not a JSON object throws JSONException here and ends
                            // in the catch below, which toasts the parser's message.
                            val jsonObj = JSONObject(response)

                            val editor = sharedPreferences.edit()

                            // Each key is copied in its own try, so a missing key skips only that
                            // key and the others are still stored. The "" prefix makes every
                            // stored value a string.
                            try {
                                editor.putString("driverId", "" + jsonObj.getString("driverId"))
                            } catch (ex: Exception) {
                            }

                            try {
                                editor.putString("driverName", "" + jsonObj.getString("driverName"))
                            } catch (ex: Exception) {
                            }

                            try {
                                editor.putString("type", "" + jsonObj.getString("type"))
                            } catch (ex: Exception) {
                            }

                            try {
                                editor.putString("otpNo", "" + jsonObj.getString("otpNo"))
                            } catch (ex: Exception) {
                            }

                            try {
                                editor.putString("serviceStatus", "" + jsonObj.getString("serviceStatus"))
                            } catch (ex: Exception) {
                            }

                            try {
                                editor.putString("sessionID", "" + jsonObj.getString("sessionID"))
                            } catch (ex: Exception) {
                            }

                            try {
                                editor.putString("sessionID", "" + jsonObj.getString("sessionID"))
                            } catch (ex: Exception) {
                            }

                            try {
                                editor.putString("startDate", "" + jsonObj.getString("startDate"))
                            } catch (ex: Exception) {
                            }

                            try {
                                editor.putString("endDate", "" + jsonObj.getString("endDate"))
                            } catch (ex: Exception) {
                            }

                            // apply() writes in the background and runs before code is checked, so
                            // these values are saved whether or not the sign-up succeeded.
                            editor.apply()

                            // If the code key is missing, this throws JSONException and ends in
                            // the catch toast rather than in either branch.
                            if (jsonObj.getString("code") == "0") {

                                // Code "0" is the only success case: the screen slides to
                                // VerificationPhone and closes itself.
                                val intent = Intent(this@SignUp, VerificationPhone::class.java)

                                val bundle = ActivityOptionsCompat.makeCustomAnimation(this@SignUp, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle()

                                startActivity(intent, bundle)

                                finish()

                            } else {

                                try {

                                    val bundle = Bundle()

                                    bundle.putString("display_message", "" + jsonObj.getString("message"))

                                    val dialogTwo = ValidationInfoDialog.newInstance()

                                    dialogTwo.arguments = bundle

                                    dialogTwo.setCallback(object : ValidationInfoDialog.Callback {

                                        override fun onActionClick(name: String) {


                                        }

                                    })

                                    dialogTwo.show(supportFragmentManager, "tag")

                                } catch (ex: Exception) {

                                    // Reached only if the dialog fails. When the message key is
                                    // missing, the read above throws into this catch, this second
                                    // read throws again, and the outer JSONException handler shows
                                    // the parser text instead.
                                    Toast.makeText(applicationContext, "*" + jsonObj.getString("message"), Toast.LENGTH_LONG).show()

                                }

                            }

                        } catch (e: JSONException) {

                            e.printStackTrace()

                            Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                        }

                    },

                    Response.ErrorListener { error ->

                        findViewById<ProgressBar>(R.id.loginLoader).visibility = View.GONE

                        // The loader is hidden first, then errorHandling chooses a toast based on
                        // the error's class.
                        errorHandling(error,applicationContext)

                    }) {

                // An empty map means Volley puts no form fields in the POST body, so all the data
                // is in the URL.
                override fun getParams(): MutableMap<String, String>? {

                    val headers = HashMap<String, String>()

                    return headers
                }
            }

            // Each attempt may wait 600000 ms (ten minutes), with one retry and Volley's default
            // backoff multiplier, so the loader can stay up a long time when the server is silent.
            stringRequest.retryPolicy = DefaultRetryPolicy(600000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

            // The request runs off the main thread. Volley delivers both listeners back on the
            // main thread, which lets them change views directly.
            VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)

        }

    }

    /**
     * Branches are tested top to bottom, and the first matching error class decides the toast. An
     * error that matches none of them shows nothing. Each branch also logs a short code under the
     * vina1 tag so the cases can be told apart in logs.
     */
    fun errorHandling(error:VolleyError,context: Context){

        if (error is NetworkError) {

            zedLog("vina1", "e001")

            Toast.makeText(context, "No Internet connection.  Please turn on WiFi or enable data.", Toast.LENGTH_LONG).show()

        } else if (error is ServerError) {

            zedLog("vina1", "e002")

            Toast.makeText(context, "Please contact support with error Server Error", Toast.LENGTH_LONG).show()

        } else if (error is AuthFailureError) {

            zedLog("vina1", "e003")

            Toast.makeText(context, "AuthFailure occurs.This is generally because of invalid credentials", Toast.LENGTH_LONG).show()

        } else if (error is ParseError) {

            zedLog("vina1", "e004")

            Toast.makeText(context, "Volley is unable to parse the response data.", Toast.LENGTH_LONG).show()

        } else if (error is NoConnectionError) {

            zedLog("vina1", "e005")

            Toast.makeText(context, "No connection is occurred", Toast.LENGTH_LONG).show()

        } else if (error is TimeoutError) {

            zedLog("vina1", "e006")

            Toast.makeText(context, "Please contact support with Timeout Error", Toast.LENGTH_LONG).show()

        }

    }

}
