package com.fenrovik.employeeservice

/**
 * fieldName, day and month fill the income, income_day and income_month views in CollectionAdapter.
 */
data class CollectionData(val fieldName:String,
                          val day:String,
                          val month:String)
