/*
 * Shows a one-button message dialog whose button either dismisses it or leaves the current screen,
 * chosen by the arguments bundle. The caller must put display_message and display_message_code
 * into arguments after newInstance(), which takes no parameters. Code "2" signs the user out and
 * restarts at SignUp, code "3" restarts at DriverSurvey, and any other code, including none, just
 * dismisses.
 */
package com.fenrovik.employeeservice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.DialogFragment

class ValidationInfoDialogCommon : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_ValidationDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.dialog_show_message_new, container, false)
        val button = rootView.findViewById<Button>(R.id.dialog_validation_close)
        val mArgs = arguments

        // A missing bundle or message is swallowed here, and the layout's own text stays in place.
        try {
            val txtValMessage = rootView.findViewById<TextView>(R.id.validation_dialog_message)
            txtValMessage.text = mArgs!!.getString("display_message")
        } catch (e: Exception) {
        }

        button.setOnClickListener {
            try {
                // If arguments are null, mArgs!! throws inside the try, so the click does nothing
                // at all, not even dismiss.
                if (mArgs!!.getString("display_message_code") =="2")
                {
                    // Clears the stored session flag before leaving; apply writes in the
                    // background, so the next screen can start before the write has landed.
                    context!!.getSharedPreferences("PREFERENCE_EMP", Context.MODE_PRIVATE).edit().also {
                        it.putBoolean("session", false)
                        it.apply()
                    }

                    val intent = Intent(context!!, SignUp::class.java)
                    val bundle = ActivityOptionsCompat.makeCustomAnimation(context!!, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle()
                    // NEW_TASK with CLEAR_TASK finishes every activity in the current task, so
                    // Back cannot return here, and the dialog goes away with its host.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent, bundle)
                }
                else if (mArgs.getString("display_message_code") == "3")
                {
                    val intent = Intent(context!!, DriverSurvey::class.java)
                    val bundle = ActivityOptionsCompat.makeCustomAnimation(context!!, android.R.anim.slide_in_left, android.R.anim.slide_out_right).toBundle()
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent, bundle)
                }

                else{
                    dismiss()
                }

            } catch (e: Exception) {
            }

        }
        return rootView
    }

    companion object {
        @JvmStatic fun newInstance() = ValidationInfoDialogCommon()
    }
}
