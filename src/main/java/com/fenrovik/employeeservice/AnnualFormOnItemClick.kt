/*
 * Callback receiving a tapped work plan's code, name, dates and request status.
 */
package com.fenrovik.employeeservice

interface AnnualFormOnItemClick {
    fun onClickPlan(workPlanCode: String, workPlanName: String, workPlanFromDate: String, workPlanEndDate: String, workPlanRequestStatus: String)
}
