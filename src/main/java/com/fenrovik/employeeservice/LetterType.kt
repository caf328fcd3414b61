/*
 * One letter: the code is shown as the row title, and both values are passed on a tap.
 */
package com.fenrovik.employeeservice

data class LetterType(val documentCode:String,val documentCName:String)
