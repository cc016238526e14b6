/*
 * Suspending LoginActivityVM extension that prints a console marker, then passes the JSON body to
 * loginApi.
 */
package com.example.habib.metermarkcustomer.activities.login

import org.json.JSONObject

internal suspend fun LoginActivityVM.loginCoroutine(postObject: JSONObject) {
    println("called..........")
    loginApi(postObject)
}
