/*
 * Screen where the user enters a one-time code and sends it to be checked. The send button does
 * one of two things: it shows a dialog when the input is too short, or it posts the code through
 * the shared Volley queue along with the driverId and sessionID stored in the PREFERENCE_EMP
 * preferences. The code field of the JSON reply then sets the stored session flag and picks what
 * comes next: Dashboard, SignUp, or a message dialog. The close button leaves for SplashActivity
 * and signIn leaves for SignUp, and both finish this activity.
 */
package com.fenrovik.employeeservice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityOptionsCompat
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder
import java.util.HashMap

class VerificationPhone : AppCompatActivity() {

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.otp_verification)
        Utility.setSystemBarColor(this, R.color.colorPrimary)
        var btn_close = findViewById<AppCompatButton>(R.id.otp_close)

        // Closing goes back to SplashActivity with a slide animation and finishes this activity,
        // so Back does not return here.
        btn_close.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view : View) {
                Utility.vibratorOnClick(applicationContext)
                var intent = Intent(this@VerificationPhone,SplashActivity::class.java)
                var bundle =  ActivityOptionsCompat.makeCustomAnimation(this@VerificationPhone,android.R.anim.slide_in_left,android.R.anim.slide_out_right).toBundle()
                startActivity(intent,bundle)
                finish()
            }
        })

        findViewById<AppCompatButton>(R.id.btn_re_sent).setOnClickListener {
            var password = findViewById<TextInputEditText>(R.id.otp_password)

            // Input of zero or one character counts as missing. For example, "7" is rejected while
            // "73" is sent. This length check is the only validation done before the request.
            if (password.getText().toString().length <=1){
                try {
                    var msg = "Enter OTP"
                    var bundle =  Bundle()
                    bundle.putString("display_message",msg)
                    var validationInfoDialog = ValidationInfoDialog.newInstance()
                    validationInfoDialog.setArguments(bundle)
                    validationInfoDialog.setCallback(object : ValidationInfoDialog.Callback{
                        override fun onActionClick(name: String?) {}
                    })

                    validationInfoDialog.show(this@VerificationPhone.getSupportFragmentManager(),"tag")

                }catch (e: Exception){
                    // If the dialog cannot be shown, the same prompt falls back to a toast.
                    Toast.makeText(applicationContext, "* Enter OTP", Toast.LENGTH_LONG).show()
                }
            }
            else{
                // The response listener below captures these same preferences and writes the
                // session flag back into them.
                val sharedpreferences = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
                // The OTP is user input, so it is encoded before going into the query string
                val url = Utility.API_OTP + sharedpreferences.getString("driverId","") + "&otpNo=" + URLEncoder.encode(findViewById<TextInputEditText>(R.id.otp_password).text.toString(), "UTF-8") + "&SID=" + sharedpreferences.getString("sessionID","")

                // The method is POST, but every value travels in the URL query string.
                var request = object : StringRequest(com.android.volley.Request.Method.POST, url ,object : com.android.volley.Response.Listener<String> {
                    override
                    fun onResponse(response : String?) {
                        try {

                            Log.d("otp",response)
                            // A reply that is not JSON, or that lacks the code field, throws
                            // JSONException. It then ends in the toast at the bottom instead of
                            // any navigation.
                            var jObject = JSONObject(response)
                            // All branches share one editor. Each branch writes the session flag
                            // and applies it before it navigates or shows a dialog.
                            var editor = sharedpreferences.edit()

                            // Outcome by code: "0" marks the session active and opens Dashboard.
                            // "1" marks it inactive and only shows the server message. "2" marks
                            // it active and opens SignUp. Any other value marks it inactive and
                            // shows the message, with SignUp behind the dialog's action.
                            if(jObject.getString("code").equals("0")){
                                // Redirect User To Dashboard


                                editor.putBoolean("session", true);
                                editor.apply()


                                var intent = Intent(this@VerificationPhone,Dashboard::class.java)
                                var bundle =  ActivityOptionsCompat.makeCustomAnimation(this@VerificationPhone,android.R.anim.slide_in_left,android.R.anim.slide_out_right).toBundle()
                                startActivity(intent,bundle)

                                finish()

                            }
                            else if (jObject.getString("code").equals("1")){
                                editor.putBoolean("session", false);
                                editor.apply()
                                try {
                                    var msg = jObject.getString("message")
                                    var bundle =  Bundle()
                                    bundle.putString("display_message",""+msg)
                                    var validationInfoDialog = ValidationInfoDialog.newInstance()
                                    validationInfoDialog.setArguments(bundle)
                                    validationInfoDialog.setCallback(object : ValidationInfoDialog.Callback{
                                        override fun onActionClick(name: String?) {}
                                    })

                                    validationInfoDialog.show(this@VerificationPhone.getSupportFragmentManager(),"tag")

                                }catch (e: Exception){
                                    // This is reached when the dialog fails or the message field
                                    // is missing. In the second case this getString throws again,
                                    // and the outer JSONException handler shows its toast.
                                    Toast.makeText(applicationContext, "*" + jObject.getString("message"), Toast.LENGTH_LONG).show()
                                }
                            }
                            else if (jObject.getString("code").equals("2")){
                                // Redirect User To SignUp Activity
                                editor.putBoolean("session", true);
                                editor.apply()
                                var intent = Intent(this@VerificationPhone,SignUp::class.java)
                                var bundle =  ActivityOptionsCompat.makeCustomAnimation (this@VerificationPhone,android.R.anim.slide_in_left,android.R.anim.slide_out_right).toBundle()
                                startActivity(intent,bundle)
                                finish()
                            }
                            else{
                                editor.putBoolean("session", false);
                                editor.apply()
                                try {
                                    var msg = jObject.getString("message")
                                    var bundle =  Bundle()
                                    bundle.putString("display_message",""+msg)
                                    var validationInfoDialog = ValidationInfoDialog.newInstance()
                                    validationInfoDialog.setArguments(bundle)
                                    validationInfoDialog.setCallback(object : ValidationInfoDialog.Callback{
                                        // Only in this last branch does the dialog action lead
                                        // anywhere: confirming it opens SignUp and finishes this
                                        // activity.
                                        override fun onActionClick(name: String?) {
                                            var intent = Intent(this@VerificationPhone,SignUp::class.java)
                                            var bundle =  ActivityOptionsCompat.makeCustomAnimation (this@VerificationPhone,android.R.anim.slide_in_left,android.R.anim.slide_out_right).toBundle()
                                            startActivity(intent,bundle)
                                            finish()
                                       }
                                    })

                                    validationInfoDialog.show(this@VerificationPhone.getSupportFragmentManager(),"tag")

                                }catch (e: Exception){
                                    Toast.makeText(applicationContext, "*" + jObject.getString("message"), Toast.LENGTH_LONG).show()
                                }


                            }


                        } catch (e : JSONException) {
                            e.printStackTrace()

                            // The toast shows the parser's own message with an asterisk in front.
                            Toast.makeText(applicationContext,"*" + e.message, Toast.LENGTH_LONG).show()
                        }
                    }
                } ,object : com.android.volley.Response.ErrorListener {
                    override
                    // Volley delivers network failures and non-2xx HTTP statuses here. The user
                    // sees a toast and stays on this screen to try again.
                    fun onErrorResponse(e : VolleyError) {
                        Toast.makeText(applicationContext,e.message.toString(), Toast.LENGTH_LONG).show()
                    }
                }) {

                    override
                    // Returning an empty map means the POST body carries no form fields.
                    fun getParams(): Map<String, String> {
                        val map = HashMap<String, String>()
                        return map
                    }


                }



                // getInstance returns null until the Application's onCreate has run. In that case
                // the safe call skips queuing, so nothing is sent and no listener fires.
                VolleySingleton.getInstance()?.addToRequestQueue(request)


            }
        }
    }
    /**
     * Opens SignUp with the same slide animation and finishes this activity.
     */
    public fun signIn(view : View) {
        Utility.vibratorOnClick(applicationContext)
        startActivity(Intent(this,SignUp::class.java),ActivityOptionsCompat.makeCustomAnimation (this,android.R.anim.slide_in_left,android.R.anim.slide_out_right).toBundle())
        finish()
    }
}
