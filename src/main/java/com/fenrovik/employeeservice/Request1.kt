package com.fenrovik.employeeservice

/**
 * One selectable request: a code and its name.
 */
data class Request1(
    val documentCode: String,
    val documentCName: String

)
