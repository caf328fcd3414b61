/*
 * Holds an inflated text-type survey row so DriverTextTypeAdapter can reach its child views.
 */
package com.fenrovik.employeeservice

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class DriverSurveyTextViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
}
