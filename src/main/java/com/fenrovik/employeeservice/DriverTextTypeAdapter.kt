/*
 * Fills one row per DriverSurvey.DriverTextType entry, copying its serial, question name, slot
 * number and question type into the driver_design_text layout. Unlike Driver, it builds no answer
 * controls and sets no click listeners, so these rows only display data.
 */
package com.fenrovik.employeeservice

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.driver_design_text.view.*

class DriverTextTypeAdapter(private val online_data_text_type: ArrayList<DriverSurvey.DriverTextType>) : RecyclerView.Adapter<DriverSurveyTextViewHolder>() {

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriverSurveyTextViewHolder {


        val view = LayoutInflater.from(parent.context).inflate(R.layout.driver_design_text, parent, false)
        return DriverSurveyTextViewHolder(view)

    }

    override fun getItemCount(): Int {
        return online_data_text_type.size

    }

    override fun onBindViewHolder(holder: DriverSurveyTextViewHolder, position: Int) {
        // position comes from RecyclerView and stays below getItemCount, which is this list's
        // size.
        val data = online_data_text_type[position]
        holder.view.text_serial.text = data.serial
        holder.view.text_title.text = data.questionName
        holder.view.text_amount.text = data.questionName
        holder.view.text_slotNumber.text = data.slotNumber
        holder.view.text_questionType.text = data.questionType


    }


}
