package com.fenrovik.employeeservice

import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * This class has no members, so it holds no state or behaviour.
 */
class SupportUtil {

}

/** Debug log under the given tag. */
fun zedLog(tag: String, message: String) {
    Log.d(tag, message)
}

/** Hides the soft keyboard that the given view's window shows. */
fun hideSoftKeyBoard(context: Context, view: View) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
