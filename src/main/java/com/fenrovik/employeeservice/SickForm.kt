/*
 * Collects a sick-leave request (from date, to date, remarks and a picked prescription image) and
 * posts it to the server as a multipart upload through Volley. A picked image comes back through
 * onActivityResult, which stores the decoded bitmap in the lateinit field that uploadBitmap later
 * reads. The submit button checks the three text fields, asks for confirmation through
 * ValidationInfoDialogConfirm, and only then calls uploadBitmap. The server's JSON reply decides
 * between a message dialog that keeps the form open and a dialog that returns to the Sick
 * activity. A separate storage-permission path uses a SharedPreferences flag to tell a first
 * request apart from a repeat request after denial.
 */
package com.fenrovik.employeeservice

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.androidfeby.tarc.ImageFilePath

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.util.Calendar
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class SickForm : AppCompatActivity() {
    private var imageFilepath: String? = null
    internal lateinit var saveJSONObject: JSONObject
    /**
     * Holds the last picked image and stays uninitialized until onActivityResult succeeds. Reading
     * it before then throws UninitializedPropertyAccessException, which the confirm callback
     * catches to prompt for a prescription document.
     */
    private lateinit var bitmap: Bitmap

    companion object {
        /**
         * Request code for storage permission requests. It has the same value, 100, as the image
         * picker's request code, but permission results arrive in onRequestPermissionsResult
         * rather than onActivityResult, so the two never meet.
         */
        private const val PERMISSION_CALLBACK_CONSTANT = 100
        /**
         * Request code used when opening the app-details settings screen from the repeat-denial
         * dialog.
         */
        private const val REQUEST_PERMISSION_SETTING = 101
    }

    /**
     * Preferences file holding a boolean keyed by the permission name, which records that storage
     * permission was already requested once.
     */
    private var permissionStatus: SharedPreferences? = null
    private var sentToSettings = false
    private var token: String? = null
    internal var email: String? = null
    internal var name: String? = null
    private var deviceInfo: JSONObject? = null

    private var imageURL = ""
    /**
     * Single-entry array, so the permission code indexes [0] directly throughout.
     */
    private var permissionsRequired = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sick_form)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        // The toolbar up arrow reuses onBackPressed, so both back routes return to Sick with the
        // same animation.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        permissionStatus = getSharedPreferences("permissionStorage", MODE_PRIVATE)

        // Opens the gallery picker with request code 100, the only code that onActivityResult acts
        // on.
        findViewById<LinearLayout>(R.id.upload_picture).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                startActivityForResult(intent, 100)
            }
        })

        // Second entry point to the same picker; this layout only becomes visible once toDate has
        // run.
        findViewById<LinearLayout>(R.id.upload_picture_li).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                startActivityForResult(intent, 100)
            }
        })


        findViewById<Button>(R.id.support_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val fromDate = findViewById<TextView>(R.id.from_date).text.toString()
                val toDate = findViewById<TextView>(R.id.to_date).text.toString()
                val remarks = findViewById<EditText>(R.id.remarks2).text.toString()


                // The checks run in order and stop at the first field that is blank after
                // trimming, so each tap shows at most one toast. The image is not checked here but
                // when the upload starts.
                if (fromDate.trim().isEmpty()) {
                    Toast.makeText(applicationContext, "From Date Required ", Toast.LENGTH_SHORT)
                        .show()
                } else if (toDate.trim().isEmpty()) {
                    Toast.makeText(applicationContext, "To Date Required ", Toast.LENGTH_SHORT)
                        .show()
                } else if (remarks.trim().isEmpty()) {
                    Toast.makeText(applicationContext, "Remarks Required ", Toast.LENGTH_SHORT)
                        .show()
                } else {

                    try {
                        val bundle = Bundle()
                        // The confirm dialog receives an empty message argument.
                        bundle.putString("display_message", "")

                        val validationDialog = ValidationInfoDialogConfirm.newInstance()
                        validationDialog.arguments = bundle

                        validationDialog.setCallback(object : ValidationInfoDialogConfirm.Callback {
                            override fun onActionClick(name: String) {
                                // Only the "yes" action uploads; any other action name closes the
                                // dialog without sending.
                                if (name == "yes") {
                                    try {
                                        // Reads the lateinit bitmap. If no image has been picked
                                        // yet, this throws and control falls into the catch below.
                                        uploadBitmap(bitmap);


                                    } catch (e: Exception) {
                                        Toast.makeText(
                                            getBaseContext(),
                                            "Please Upload Prescription Document",
                                            Toast.LENGTH_LONG
                                        ).show()
                                        Log.d("sick_form", "Empty response : ")
                                    }
                                }

                            }
                        })
                        validationDialog.show(supportFragmentManager, "tag")

                    } catch (e: Exception) {
                    }
                }
            }
        })
    }

    /**
     * Calls super first, then opens Sick with a slide-in-left/slide-out-right animation and
     * explicitly finishes this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(this, Sick::class.java),
            ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).toBundle()
        )
        finish()
    }

    private fun uploadImageFile(userName: String, selectedImage: String) {
        this.getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)

    }

    private fun uploadImageFile2(userName: String, selectedImage: String) {

    }

    private fun proceedAfterPermission() {

        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, 1)
    }

    /**
     * When storage permission is missing, this takes one of three paths. If the system offers a
     * rationale, a dialog re-requests the permission. If the preference flag shows an earlier
     * request, a dialog sends the user to app settings. Otherwise the permission is requested
     * directly.
     */
    private fun checkMultiplePermissions() {

        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
            proceedAfterPermission()
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    permissionsRequired[0]
                )
            ) {
                try {
                    val builder = AlertDialog.Builder(this)
                    val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    // Both dialogs in this method inflate the same layout and show the same
                    // message string; they differ only in what the yes button does.
                    val dialogView = inflater.inflate(R.layout.dialog_permission, findViewById<RelativeLayout>(R.id.dialog_permission_id))
                    builder.setView(dialogView)
                    val alertDialog = builder.create()
                    // A transparent window background lets the custom layout's own shape show
                    // through.
                    alertDialog!!.window!!.setBackgroundDrawable(
                        ColorDrawable(Color.TRANSPARENT)
                    )
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val id_message = dialogView.findViewById<TextView>(R.id.permission_message)
                    id_message.text = getString(R.string.support_permission)
                    dialogView.findViewById<Button>(R.id.dialog_yes).setOnClickListener {
                        alertDialog.dismiss()
                        ActivityCompat.requestPermissions(
                            this,
                            permissionsRequired,
                            PERMISSION_CALLBACK_CONSTANT
                        )
                    }
                    dialogView.findViewById<Button>(R.id.dialog_no).setOnClickListener {
                        alertDialog.dismiss()
                    }
                    alertDialog.show()
                } catch (e: Exception) {
                    Log.d("sick_form", "" + e.message)
                }
            } else if (permissionStatus!!.getBoolean(permissionsRequired[0], false)) {
                try {
                    val builder = AlertDialog.Builder(this)
                    val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val dialogView = inflater.inflate(R.layout.dialog_permission, findViewById<RelativeLayout>(R.id.dialog_permission_id))
                    builder.setView(dialogView)
                    val alertDialog = builder.create()
                    alertDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val id_message = dialogView.findViewById<TextView>(R.id.permission_message)
                    id_message.text = getString(R.string.support_permission)
                    dialogView.findViewById<Button>(R.id.dialog_yes).setOnClickListener {
                        alertDialog.dismiss()
                        sentToSettings = true
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // The package URI selects this app's own details page in system settings.
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING)
                        Toast.makeText(
                            baseContext,
                            "Go to App Permissions to Grant Storage",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    dialogView.findViewById<Button>(R.id.dialog_no).setOnClickListener {
                        alertDialog.dismiss()
                    }
                    alertDialog.show()
                } catch (e: Exception) {
                    Log.d("sick_form", "" + e.message)
                }
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    permissionsRequired,
                    PERMISSION_CALLBACK_CONSTANT
                )
            }

            // The flag is written after every not-granted branch, so the next check that is denied
            // without a rationale takes the settings branch.
            val editor = permissionStatus!!.edit()
            editor.putBoolean(permissionsRequired[0], true)
            editor.apply()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only results for this class's own permission request code are handled.
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            var allgranted = false
            // allgranted ends true only if every result is granted. An empty grantResults array,
            // which Android delivers when a request is interrupted, leaves it false.
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allgranted = false
                    break
                }
                allgranted = true
            }

            // A denial without a rationale re-runs checkMultiplePermissions, which then takes its
            // settings branch because the flag is set. A denial that still offers a rationale does
            // nothing further.
            if (allgranted) {
                proceedAfterPermission()
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    permissionsRequired[0]
                )
            ) {
                checkMultiplePermissions()
            }
        }
    }


    /**
     * Opens a date picker that starts on today's date and writes the chosen date into from_date as
     * day/month/year.
     */
    fun fromDate(v: View) {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            v.context, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                findViewById<TextView>(R.id.from_date).text = ("" + dayOfMonth + "/" +(month+1) + "/" + year);
            }, year, month, day
        )
        datePickerDialog.show()
    }

    /**
     * Same picker as fromDate but writing to to_date; opening it also reveals the second upload
     * entry point.
     */
    fun toDate(v: View) {
        val linearLayoutId = findViewById<LinearLayout>(R.id.upload_picture_li);
        linearLayoutId.setVisibility(View.VISIBLE)
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(
            v.context, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                findViewById<TextView>(R.id.to_date).text = ("" + dayOfMonth + "/" + (month+1) + "/" + year);
            }, year, month, day
        )
        datePickerDialog.show()
    }


    /**
     * Encodes the bitmap as PNG into memory. PNG is lossless, so the quality value 80 does not
     * change the output.
     */
    fun getFileDataFromDrawable(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    fun uploadBitmap(bitmap: Bitmap) {
        fun toJson(res: String): JSONObject = JSONObject(res)

        // Reads the saved driverId (default is the literal text driverId) and sessionID (default
        // is empty) from the employee preferences file.
        var sharedPreference = applicationContext.getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        val api = Utility.API_SICK_LEAVE
        val driverId = sharedPreference.getString("driverId", "driverId")
        val fromDate = findViewById<TextView>(R.id.from_date).text.toString();
        val toDate = findViewById<TextView>(R.id.to_date).text.toString();
        val sessionId = sharedPreference.getString("sessionID", "");
        val remarks = findViewById<EditText>(R.id.remarks2).text.toString();
        // driverId is appended straight after the API constant with no separator. Only remarks is
        // URL-encoded; the dates go in exactly as the pickers wrote them, such as 5/3/ plus the
        // year.
        val apiWithParam = api + driverId + "&startDate=" + fromDate + "&endDate=" + toDate + "&SID=" + sessionId + "&remarks=" + URLEncoder.encode(remarks, "UTF-8");
        val volleyMultipartRequest = @SuppressLint("NewApi")
        object : VolleyMultipartRequest(
            Request.Method.POST,
            apiWithParam,
            Response.Listener { response ->
                try {
                    // The response bytes are decoded as UTF-8 and parsed. A malformed body raises
                    // JSONException, which the catch at the end of this listener shows as a toast
                    // prefixed with an asterisk.
                    val obj = toJson(String(response.data, Charsets.UTF_8))
                    Log.d("sick jdoe", "" + response)

                    // messageCode "1" shows messageDesc in a simple dialog and keeps the form
                    // open. Code "0" shows it in ValidationInfoDialog, whose action returns to
                    // Sick. Any other code produces no visible response.
                    if (obj.getString("messageCode") == "1") {

                        try {
                            val dialogBuilder = AlertDialog.Builder(this@SickForm)

                            val inflater =
                                applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                            // Inflated without a parent because the AlertDialog supplies its own
                            // window.
                            val dialogView = inflater.inflate(R.layout.dialog_show_message, null)

                            dialogBuilder.setView(dialogView)

                            val alertDialog = dialogBuilder.create()


                            dialogView.findViewById<TextView>(R.id.idDialogTitle).setText("Message")
                            dialogView.findViewById<TextView>(R.id.idDialogDescription)
                                .setText(obj.getString("messageDesc"))



                            // The OK button only dismisses the dialog, so the entered dates,
                            // remarks and image stay on screen.
                            dialogView.findViewById<Button>(R.id.idMessageOkButton)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {

                                        alertDialog.dismiss()
                                    }
                                })

                            alertDialog.show()


                        } catch (e: Exception) {
                        }


                    } else if (obj.getString("messageCode") == "0") {
                        try {
                            val bundle = Bundle()
                            bundle.putString(
                                "display_message",
                                obj.getString("messageDesc")
                            )

                            // Show alertbox to user
                            val validationDialog = ValidationInfoDialog.newInstance()
                            validationDialog.arguments = bundle

                            // Any action on this dialog opens Sick with the slide animation and
                            // finishes the form.
                            validationDialog.setCallback(object : ValidationInfoDialog.Callback {
                                override fun onActionClick(name: String) {
                                    val intent =
                                        Intent(this@SickForm, Sick::class.java);
                                    startActivity(
                                        intent,
                                        ActivityOptionsCompat.makeCustomAnimation(
                                            this@SickForm,
                                            android.R.anim.slide_in_left,
                                            android.R.anim.slide_out_right
                                        ).toBundle()
                                    )
                                    finish();
                                }
                            })
                            // If building or showing this dialog throws, the catch falls back to a
                            // toast carrying the same messageDesc.
                            validationDialog.show(supportFragmentManager, "tag")
                        } catch (e: Exception) {
                            Toast.makeText(
                                applicationContext,
                                obj.getString("messageDesc"),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                } catch (e: JSONException) {
                    Toast.makeText(applicationContext, "*" + e.message, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                Log.d("sick", "" + error.networkResponse?.data)
                // Network and server errors are shown as the Volley error message; the response
                // body is only logged.
                Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG).show()
            }) {

            /*
             * No extra parameters are sent with the image
             * */
            override fun getParams(): Map<String, String?>? {
                return HashMap()
            }

            /*
             * Here we are passing image by renaming it with a unique name
             * */

            override fun getByteData(): Map<String, DataPart> {
                val params: MutableMap<String, DataPart> = HashMap()
                val imagename = System.currentTimeMillis()
                // The part key "file" carries the bytes from getFileDataFromDrawable, named with
                // the current time in milliseconds.
                params["file"] = DataPart("$imagename.jpeg", getFileDataFromDrawable(bitmap))
                return params
            }
        }

        //adding the request to volley
        volleyMultipartRequest.setRetryPolicy(
            DefaultRetryPolicy(
                100000 * 6,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        // The retry timeout is 100000 * 6 = 600000 ms, ten minutes per attempt, with Volley's
        // default retry count and backoff multiplier. If getInstance returns null, the safe call
        // skips queuing and nothing is sent.
        VolleySingleton.getInstance()?.addToRequestQueue(volleyMultipartRequest)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the gallery request code 100 with RESULT_OK and non-null data is handled; every
        // other result, including one for the settings code 101, is ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // Get the Uri of data

            val file_uri = data.data
            try {
                // Decodes the full-size image into memory. An IOException leaves any previously
                // picked bitmap and preview in place and only prints the stack trace.
                val photo = MediaStore.Images.Media.getBitmap(this.contentResolver, file_uri)
                bitmap = photo;
                findViewById<ImageView>(R.id.screenshot_preview)!!.setImageBitmap(bitmap)
                imageFilepath = "${ImageFilePath.getPath(this, data.data!!)}"
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
