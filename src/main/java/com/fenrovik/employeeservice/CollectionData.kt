package com.fenrovik.employeeservice

/**
 * c1, c2 and c3 fill the income, income_day and income_month views in CollectionAdapter.
 */
data class CollectionData(val c1:String,
                          val c2:String,
                          val c3:String)
