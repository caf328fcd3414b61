/*
 * Asks the user a yes/no question and reports the answer to a caller-supplied Callback as the
 * string "yes" or "no", then dismisses. The callback must be set, through setCallback or the
 * field, before a button is pressed. With none set, either button only dismisses the dialog.
 */
package com.fenrovik.employeeservice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment

class ValidationInfoDialogConfirm : DialogFragment(), View.OnClickListener {
    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    @JvmField var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_ValidationDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.dialog_show_message_new_confirm, container, false)
        val button = rootView.findViewById<Button>(R.id.dialog_validation_close)
        val button_no = rootView.findViewById<Button>(R.id.dialog_no)
        val mArgs = arguments

        try {
            mArgs!!.getString("display_message")
            val txtValMessage = rootView.findViewById<TextView>(R.id.validation_dialog_message)
        } catch (e: Exception) {
        }

        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        button.setOnClickListener(this)
        button_no.setOnClickListener(this)
        return rootView
    }

    interface Callback {
        fun onActionClick(name: String)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.dialog_validation_close -> {
                // The callback runs before dismiss, so it is invoked while the dialog is still
                // attached.
                callback?.onActionClick("yes")
                dismiss()
            }
            R.id.dialog_no ->{
                callback?.onActionClick("no");
                dismiss()
            }
        }
    }

    companion object {
        @JvmStatic fun newInstance() = ValidationInfoDialogConfirm()
    }
}
