/*
 * Keeps a payslip row's root view so EarningAdapter can set its description and amount.
 */
package com.fenrovik.employeeservice

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EarningAdapterViewHolder(val view:View) :RecyclerView.ViewHolder(view) {
}
