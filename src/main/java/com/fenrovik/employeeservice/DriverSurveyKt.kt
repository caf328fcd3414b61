@file:JvmName("DriverSurveyKt")

package com.fenrovik.employeeservice

/**
 * File-level mutable state, shared by every caller in the process.
 */
var countOfQuestion: Int=0
var countOfQuestion2: Int=0
var numberOfLines: Int=0
val arrayQ = ArrayList<String>()
val arrayA = ArrayList<String>()
