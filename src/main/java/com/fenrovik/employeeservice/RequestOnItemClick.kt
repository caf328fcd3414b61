/*
 * Callback receiving the code and name of a tapped Reason or RequestType row.
 */
package com.fenrovik.employeeservice

interface RequestOnItemClick {
    fun onClickReason(documentCode: String,documentCName: String)
}
