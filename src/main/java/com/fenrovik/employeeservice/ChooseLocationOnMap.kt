/*
 * Lets the driver report where a broken-down vehicle is. Once the toolbar is set up, the latitude
 * and longitude fields are filled from the GPS provider's last fix if fine location is already
 * granted. Otherwise the permission is requested, and the fields are filled only after it is
 * granted. The send button builds a query-string POST from the two fields plus the stored driverId
 * and sessionID, and queues it with Volley. The reply goes to showSaveReply with nothing to run on
 * success, and a network error is shown as a toast.
 */
package com.fenrovik.employeeservice

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * Breakdown: sends where the vehicle stands. The fields start at the device's last known location,
 * where there is one, and can be edited. No map is drawn.
 */
class ChooseLocationOnMap : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_location)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)

        // The fields are filled straight away only when the permission is already held; otherwise
        // request code 1 asks for it, and onRequestPermissionsResult fills them once it is
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showLastLocation()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
        }

        findViewById<Button>(R.id.btnLocation).setOnClickListener { sendLocation() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull keeps an empty result array, as a cancelled request gives, from throwing;
        // the request code is not checked, since this activity only asks with code 1.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) showLastLocation()
    }

    /**
     * Lint's permission check is silenced because each caller reaches this only after checking, or
     * being granted, ACCESS_FINE_LOCATION.
     */
    @SuppressLint("MissingPermission")
    private fun showLastLocation() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // When GPS has no last fix the fields stay as they are, for the driver to type in by hand.
        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let {
            findViewById<EditText>(R.id.latitude).setText(it.latitude.toString())
            findViewById<EditText>(R.id.longitude).setText(it.longitude.toString())
        }
    }

    private fun sendLocation() {
        val prefs = getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE)
        // The driver id goes right after Utility.API_LOCATION and the rest follow as &-joined
        // pairs with the trimmed field text; a missing preference adds an empty string.
        val request = StringRequest(Request.Method.POST,
            Utility.API_LOCATION + prefs.getString("driverId", "") +
                    "&latitude=" + findViewById<EditText>(R.id.latitude).text.toString().trim() +
                    "&longitude=" + findViewById<EditText>(R.id.longitude).text.toString().trim() +
                    "&SID=" + prefs.getString("sessionID", ""),
            Response.Listener { response -> showSaveReply(this, response) {} },
            Response.ErrorListener { error -> Toast.makeText(applicationContext, "" + error.message, Toast.LENGTH_LONG).show() })
        // getInstance may return null, and then the request is dropped without any message.
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    override fun onBackPressed() {
        // Screens here finish themselves as they open the next one, so the back stack may hold
        // nothing; DashboardOperation is therefore started explicitly, sliding in from the left.
        super.onBackPressed()
        startActivity(
            Intent(this, DashboardOperation::class.java),
            ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle()
        )
        finish()
    }
}
