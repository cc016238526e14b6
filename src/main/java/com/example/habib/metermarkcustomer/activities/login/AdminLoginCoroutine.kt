/*
 * Suspending LoginActivityVM extension that passes the admin login JSON body to adminLoginApi.
 */
package com.example.habib.metermarkcustomer.activities.login

import org.json.JSONObject

internal suspend fun LoginActivityVM.adminLoginCoroutine(postObject: JSONObject) {
    adminLoginApi(postObject)
}
