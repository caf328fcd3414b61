/*
 * One payslip deduction line: a description and its amount, both as text.
 */
package com.fenrovik.employeeservice

data class Deductions(val description: String, val amount: String) {
}
