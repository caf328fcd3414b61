/*
 * Holds a letter row's inflated view for LetterAdapter to set its title and tap listener.
 */
package com.fenrovik.employeeservice

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LetterViewHolder(val view: View): RecyclerView.ViewHolder(view) {


}
