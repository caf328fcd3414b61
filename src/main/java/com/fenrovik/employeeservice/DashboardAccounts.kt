/*
 * Serves as a menu inside the accounts dashboard. Each tap handler shakes its own tile, vibrates
 * through Utility, then opens either the outstanding screen or the collection screen with a fade.
 * After that it finishes itself. Back, from either the toolbar arrow or the system, reopens
 * Dashboard with a slide, so leaving this screen always starts a new activity.
 */
package com.fenrovik.employeeservice

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.dashboard_accounts.*

class DashboardAccounts : AppCompatActivity() {

    // The toolbar's navigation arrow is routed to onBackPressed, so both back paths take the same
    // slide transition to Dashboard.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_accounts)
        setSupportActionBar(toolbar)
        if(supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        Utility.setSystemBarColor(this, R.color.colorPrimaryDark)
    }

    // The View argument is not read; the shake always runs on dashboard_outstanding, whichever
    // view was tapped.
    fun outstanding(view : View) {
        val myAnim1 = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        dashboard_outstanding.startAnimation(myAnim1)
        Utility.vibratorOnClick(applicationContext)
        
        startActivity(
            Intent(this, DashboardAccountsOutstanding::class.java),
            ActivityOptions.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out)
                .toBundle()
        )
        // Finishing here keeps this menu off the back stack, since DashboardAccountsCollection's
        // back handler starts it again explicitly.
        finish()
    }

    fun collections(view: View) {
        val myAnim1 = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
        dashboard_collection.startAnimation(myAnim1)
        Utility.vibratorOnClick(applicationContext)

        startActivity(
            Intent(this, DashboardAccountsCollection::class.java),
            ActivityOptions.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out)
                .toBundle()
        )
        finish()
    }

    // After super closes this activity, Dashboard is started explicitly with a slide transition.
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(this, Dashboard::class.java),
            ActivityOptions.makeCustomAnimation(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .toBundle()
        )
        finish()
    }
}
