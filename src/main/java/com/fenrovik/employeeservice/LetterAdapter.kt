/*
 * Lists LetterType entries, one row each, titled with documentCode. A tap casts the row's context
 * to LetterOnItemClick and passes the code and name, so the hosting context must implement that
 * interface.
 */
package com.fenrovik.employeeservice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.dashboard_letter_design.view.*

class LetterAdapter(private val online_data:ArrayList<LetterType>): RecyclerView.Adapter<LetterViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LetterViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.dashboard_letter_design,parent,false)
        return LetterViewHolder(v)
    }

    override fun getItemCount(): Int {
        return online_data.size
    }

    override fun onBindViewHolder(holder: LetterViewHolder, position: Int) {
        val itemOnline = online_data[position]
        holder.view.o_title.text = itemOnline.documentCode
        // A fresh listener is set at every bind, so a reused row reports the item now bound to it.
        holder.view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Throws ClassCastException when the context does not implement LetterOnItemClick.
                val clickInterface = holder.view.context as LetterOnItemClick
                clickInterface.onClickLetter(itemOnline.documentCode,itemOnline.documentCName)
            }

        })
    }


}
