/*
 * Implemented by a letter list's host to receive the tapped letter's code and name.
 */
package com.fenrovik.employeeservice

interface LetterOnItemClick{
    public fun onClickLetter(documentCode:String,documentCName:String)

}
