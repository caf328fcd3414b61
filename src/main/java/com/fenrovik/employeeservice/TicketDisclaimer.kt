/*
 * Shows a bottom sheet whose title comes from the ticket_type argument and whose body is a WebView
 * showing the ticket_duration argument as a base64 PNG image. The sheet opens fully expanded and
 * is dismissed when it reaches the collapsed state or when the close button is tapped. Callers
 * must set arguments before showing it, because onCreateDialog reads them with a non-null
 * assertion and newInstance supplies none.
 */
package com.fenrovik.employeeservice

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A simple [Fragment] subclass.
 * Use the [TicketDisclaimer.newInstance] factory method to
 * create an instance of this fragment.
 */
class TicketDisclaimer : BottomSheetDialogFragment() {

    /**
     * Set in onCreateDialog after setContentView, because BottomSheetBehavior.from needs the sheet
     * container that call creates.
     */
    private var mBehavior: BottomSheetBehavior<*>? = null


    companion object {
        const val TAG = "TicketDisclaimerFragment"

        @JvmStatic
        fun newInstance(): TicketDisclaimer {
            return TicketDisclaimer()

        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Throws if no arguments bundle was set. Either string may be null, which gives an empty
        // title or an image source containing the text null.
        val args = arguments!!
        val ticket_type : String? = args.getString("ticket_type")
        val ticket_duration : String? = args.getString("ticket_duration")
        val view = View.inflate(context, R.layout.ticket_fare_rule, null)
        val tv_pop_up_title: TextView = view.findViewById(R.id.pop_up_title)
        tv_pop_up_title.text = ticket_type

        // The argument is placed unchanged between the data URI prefix and the closing quote, so
        // it must already be base64 image data with no quotes.
        view.findViewById<WebView>(R.id.ticket_fare_rule).loadData("<img src='data:image/png;base64, "+ticket_duration+"' />", "text/html", "UTF-8")

        dialog.setContentView(view)
        // The parent exists only after setContentView; it is the container the behavior attaches
        // to.
        val parent = view.parent as View
        mBehavior = BottomSheetBehavior.from(parent)
        // A peek height of 3 pixels leaves the collapsed sheet almost hidden, and the callback
        // below turns reaching that state into a dismiss.
        mBehavior!!.peekHeight = 3
        mBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        mBehavior!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> dialog.dismiss()
                    else -> {}
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        view.findViewById<Button>(R.id.close1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })
        return dialog
    }

    private fun spanText(text: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }
}
