/*
 * Carries one earnings line's description and amount, both held as strings and shown by the
 * adapter without numeric formatting.
 */
package com.fenrovik.employeeservice

data class Earnings(val description:String,val amount:String)
