/*
 * Callback receiving the code and name of a tapped annual leave plan.
 */
package com.fenrovik.employeeservice

interface AnnualLeaveOnItemClick {
    fun onClickAnnualLeavePlan(workPlanCode: String, workPlanName: String)
}
