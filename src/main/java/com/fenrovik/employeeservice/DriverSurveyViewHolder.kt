/*
 * Holds an inflated question row whose child views the Driver adapter fills on each bind.
 */
package com.fenrovik.employeeservice

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class DriverSurveyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
}
