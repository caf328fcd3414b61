/*
 * Keeps a fine row's inflated view reachable as view for binding.
 */
package com.fenrovik.employeeservice

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FineTrafficViewHolder(val view: View): RecyclerView.ViewHolder(view) {


}
