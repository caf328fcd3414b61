package com.fenrovik.employeeservice

/**
 * This class has no members, so it holds no state or behaviour.
 */
class SupportUtil {

}
