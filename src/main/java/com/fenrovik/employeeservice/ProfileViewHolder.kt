/*
 * Holds a row's root view for ProfileAdapter's lookups.
 */
package com.fenrovik.employeeservice

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ProfileViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val view: View = v

}
