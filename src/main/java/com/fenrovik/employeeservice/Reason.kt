/*
 * Document code and name pair listed and returned by ReasonAdapter.
 */
package com.fenrovik.employeeservice

data class Reason(
    val documentCode: String,
    val documentCName: String
)
