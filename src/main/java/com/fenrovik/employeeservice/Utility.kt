/*
 * Collects the server endpoint URLs the app calls, plus a few device helpers for status bar
 * colour, connectivity, click vibration and debug logging. The URLs are fixed once, when the
 * object is first touched, by joining a root read from a system property with per-feature paths.
 * Callers then append a driver id to most of them. The helpers keep no state, and each one takes
 * the Context or Activity it works on.
 */
package com.fenrovik.employeeservice

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.WindowManager

object Utility {

    /**
     * Base that every endpoint below is built from; it is read once in init, and no endpoint is
     * rebuilt if the property changes later.
     */
    val API_ROOT: String
    val API_SIGN_UP: String
    val API_OTP: String
    val API_PROFILE: String
    val API_SURVEY: String
    val API_SURVEY_TEXT_TYPE: String
    val API_SURVEY_SAVE: String
    val API_SUMMAERY_ACCIDENT: String
    val API_SUMMAERY_TRAFFIC: String
    val API_SUMMAERY_ITC: String
    val API_SUMMAERY_INTERNAL: String
    val API_PERFORMANCE: String
    val API_PAY_SLIP: String
    val API_COLLECTION: String
    val API_ANNUAL_TERMS: String
    val API_ANNUAL_Agree: String
    val API_COMPLAINT: String
    val API_LETTER: String
    val API_LETTER_TYPES: String
    val API_NOTIFICATION: String
    val API_OUTSTANDING: String
    val API_OIL_MAINTANCE_HEADER: String
    val API_OIL_MAINTANCE: String
    val API_OIL_MAINTANCE_SAVE: String
    val API_CALENDAR: String
    val API_FINE_TRAFFIC: String
    val API_FINE_ITC: String
    val API_FINE_INTERNAL: String
    val MY_DOC: String
    val MY_DOC_VIEW: String
    val API_Annual: String
    val API_Annual_bal: String
    val API_Annual_end_date: String
    val API_Annual_SAVE: String
    val API_SICK: String
    val API_SICK_LEAVE: String
    val API_EMERGENCY: String
    val API_EMERGENCY_SAVE: String
    val API_ACCIDENT: String
    val API_ACCIDENT_SAEED: String
    val API_LOCATION: String
    val API_REQUEST_HR_LIST: String
    val API_REASON_HR_LIST: String
    val API_REQUEST_HR_SAVE: String


    /**
     * Runs once, on first access to Utility, so the property has to be set before any code touches
     * this object.
     */
    init {
        // A setting, so that runs and tests can point the app at another server.
        API_ROOT = System.getProperty("api.root", "http://api-server.example:9000/orbits/")


        // Paths are appended with no separator, so the root must end with a slash: with root R/
        // this gives R/app/getdriver?driverId=, and a caller appending 42 gets
        // R/app/getdriver?driverId=42.
        API_SIGN_UP = API_ROOT + "app/getdriver?driverId="
        API_OTP = API_ROOT + "app/verifyotp?driverId="
        API_PROFILE = API_ROOT + "app/profile?driverId="
        API_SURVEY = API_ROOT + "app/driversurvey2?driverId="
        API_SURVEY_TEXT_TYPE = API_ROOT + "app/driversurvey/textType?driverId="
        API_SURVEY_SAVE = API_ROOT + "app/saveSurvey?driverId="
        API_SUMMAERY_ACCIDENT = API_ROOT + "app/accident/summary?driverId="
        API_SUMMAERY_TRAFFIC = API_ROOT + "app/traffic/summary?driverId="
        API_SUMMAERY_ITC = API_ROOT + "app/itc/summary?driverId="
        API_SUMMAERY_INTERNAL = API_ROOT + "app/internal/summary?driverId="
        API_PERFORMANCE = API_ROOT + "app/performance?driverId="
        API_PAY_SLIP = API_ROOT + "app/payslip?driverId="
        API_COLLECTION = API_ROOT + "app/collection?driverId="
        API_ANNUAL_TERMS = API_ROOT + "app/annual/leaveTermsCondition?driverId="
        API_ANNUAL_Agree = API_ROOT + "app/annual/leaveTermsCondition/agree?driverId="
        API_COMPLAINT = API_ROOT + "app/complaint?driverId="
        API_LETTER = API_ROOT + "app/document/save?driverId="
        // Unlike the others this one ends at the bare question mark, so the caller supplies the
        // whole query string.
        API_LETTER_TYPES = API_ROOT + "app/document?"
        API_NOTIFICATION = API_ROOT + "app/notification?driverId="
        API_OUTSTANDING = API_ROOT + "app/outstanding?driverId="
        API_OIL_MAINTANCE_HEADER = API_ROOT + "app/maintenance/header?driverId="
        API_OIL_MAINTANCE = API_ROOT + "app/maintenance/time?driverId="
        API_OIL_MAINTANCE_SAVE = API_ROOT + "app/maintenance/save?driverId="
        API_CALENDAR = API_ROOT + "app/calendar?driverId="
        API_FINE_TRAFFIC = API_ROOT + "app/traffic?driverId="
        API_FINE_ITC = API_ROOT + "app/itc?driverId="
        API_FINE_INTERNAL = API_ROOT + "app/internal?driverId="
        MY_DOC = API_ROOT + "app/myDocument?driverId="
        // This one and API_ACCIDENT_SAEED sit directly under the root, without the app/ segment
        // the rest use.
        MY_DOC_VIEW = API_ROOT + "myDocument?driverId="
        API_Annual = API_ROOT + "app/annual/status?driverId="
        API_Annual_bal = API_ROOT + "app/annual/balance?driverId="
        API_Annual_end_date = API_ROOT + "app/annual/enddate?driverId="
        API_Annual_SAVE = API_ROOT + "app/annual/save?driverId="
        API_SICK = API_ROOT + "app/sickleave/status?driverId="
        API_SICK_LEAVE = API_ROOT + "app/sickleave?driverId="
        API_EMERGENCY = API_ROOT + "app/emegency/status?driverId="
        API_EMERGENCY_SAVE = API_ROOT + "app/emergency/save?driverId="
        API_ACCIDENT = API_ROOT + "app/accident?driverId="
        API_ACCIDENT_SAEED = API_ROOT + "accident/saeed?driverId="
        API_LOCATION = API_ROOT + "app/breakdown?driverId="
        API_REQUEST_HR_LIST = API_ROOT + "app/hrrequest/types?driverId="
        API_REASON_HR_LIST = API_ROOT + "app/hrrequest/reasons?driverId="
        API_REQUEST_HR_SAVE = API_ROOT + "app/hrrequest/save?driverId="


    }


    /**
     * color is a colour resource id, resolved through the activity's resources, not a packed ARGB
     * value; before Lollipop the call does nothing.
     */
    fun setSystemBarColor(act: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = act.window
            // The window must draw the system bar backgrounds and must not have a translucent
            // status bar, or the statusBarColor set below has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = act.resources.getColor(color)
        }
    }


    /**
     * Method to check network
     */
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        // Returns true only when there is an active network and it is connected; with no active
        // network netInfo is null and the result is false.
        return netInfo != null && netInfo.isConnected
    }

    // When Click On Button Phone vibrator
    fun vibratorOnClick(context: Context) {
        // Calling this needs the VIBRATE permission, or the vibrate calls below throw a
        // SecurityException.
        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Vibrate for 20  milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a one-shot effect at the device's default amplitude is used; older
            // versions take the plain duration overload, which gives the same 20 ms pulse.
            v.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(20)
        }
    }


    fun log(message: String) {
        // Writes at debug level under the fixed tag mylog, so all of these messages can be
        // filtered by that one tag.
        Log.d("mylog", message)
    }



}
