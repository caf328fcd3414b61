/*
 * Document code and name pair listed and returned by RequestAdapter.
 */
package com.fenrovik.employeeservice

data class RequestType(
    val documentCode: String,
    val documentCName: String

)
