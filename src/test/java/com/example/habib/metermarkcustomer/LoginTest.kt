/*
 * Robolectric tests for customer and admin login, submitted either from the login page or from the
 * forms built into the home page. The helpers type into fields, press the login button and wait
 * until the screen finishes or a new dialog replaces the one seen before. They then return the
 * class of the next started activity, or null when an alert was shown. Successful logins are
 * verified through the SharedPreferences keys written from the backend's answer. Failures are
 * checked through field errors, the alert text, a hidden progress overlay and login flags that
 * stay false.
 */
package com.example.habib.metermarkcustomer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.habib.metermarkcustomer.TestSupport.launch
import com.example.habib.metermarkcustomer.TestSupport.nextStarted
import com.example.habib.metermarkcustomer.TestSupport.prefs
import com.example.habib.metermarkcustomer.TestSupport.waitFor
import com.example.habib.metermarkcustomer.TestSupport.withoutBackend
import com.example.habib.metermarkcustomer.activities.MainActivity
import com.example.habib.metermarkcustomer.activities.login.LoginActivity
import com.example.habib.metermarkcustomer.activities.login.LoginPageActivity
import com.example.habib.metermarkcustomer.admin.activities.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J4 customer login and J5 admin login, from the login page and from the home page's in-page forms. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The selectedAction extra decides which of the two forms the login page shows.
     */
    private fun loginPage(action: String) = launch(LoginPageActivity::class.java, Intent().putExtra("selectedAction", action))

    /**
     * Gives null, not "null", when there is no AlertDialog, so callers can compare against a real
     * message or assert null.
     */
    private fun alert() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Submits the customer form and waits for the outcome: the screen opened next, or null after an alert. */
    private fun submitCustomer(page: Activity, mobile: String, number: String): String? {
        page.type(R.id.editTextPhoneNum, mobile)
        page.type(R.id.editTextRegNum, number)
        val before = ShadowDialog.getLatestDialog()
        page.click(R.id.buttonLogin)
        waitFor { page.isFinishing || ShadowDialog.getLatestDialog() !== before }
        return nextStarted()?.component?.className
    }

    /**
     * Same wait and result as submitCustomer, using the admin form's fields and button.
     */
    private fun submitAdmin(page: Activity, user: String, password: String): String? {
        page.type(R.id.eTUserName, user)
        page.type(R.id.eTPassword, password)
        val before = ShadowDialog.getLatestDialog()
        page.click(R.id.btnAdminLogin)
        waitFor { page.isFinishing || ShadowDialog.getLatestDialog() !== before }
        return nextStarted()?.component?.className
    }

    @Test
    fun customerLogsInFromTheLoginPageAndFromTheHomePagesForm() {
        assertEquals(MainActivity::class.java.name, submitCustomer(loginPage("customer"), "9841000001", "1001"))
        // These values come from the backend's login answer for customer 1001, together with the
        // organization and merchant keys.
        assertEquals(101, prefs.getInt("customerId", 0))
        assertEquals("1001", prefs.getString("customerNo", null))
        assertEquals("RN-0101", prefs.getString("oldSystemId", null))
        assertEquals("ratnanagar-app-41", prefs.getString("organizationUser", null))
        assertEquals("EPAYTEST-41", prefs.getString("merchantId", null))
        assertTrue(prefs.getBoolean("isLoggedIn", false))

        // the home page: "Login as admin" opens the admin panel, whose "Back to customer login" opens the customer form
        val home = launch(LoginActivity::class.java)
        // The admin link opens the admin panel, and its back link returns to the customer form,
        // which must end up visible.
        home.click(R.id.tVLoginAdmin)
        home.click(R.id.tVBackToCustomer)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rLMainView).visibility)
        // A second login overwrites the stored customer with 102 and "1002".
        assertEquals(MainActivity::class.java.name, submitCustomer(home, "9851000002", "1002"))
        assertEquals(102, prefs.getInt("customerId", 0))
        assertEquals("1002", prefs.getString("customerNo", null))
    }

    @Test
    fun customerLoginRefusesEmptyOrInvalidFieldsAndShowsTheServersMessage() {
        val page = loginPage("customer")
        // Fields are checked one at a time: the phone first, then the customer number, then the
        // phone's format. Each click reports only the first problem.
        page.click(R.id.buttonLogin)
        assertEquals("Required", page.error(R.id.editTextPhoneNum))
        page.type(R.id.editTextPhoneNum, "984100000")
        page.click(R.id.buttonLogin)
        assertEquals("Required", page.error(R.id.editTextRegNum))
        page.type(R.id.editTextRegNum, "1001")
        page.click(R.id.buttonLogin)
        // "984100000" has nine digits while the accepted numbers have ten, so it is refused
        // locally with no request sent.
        assertEquals("Invalid mobile number.", page.error(R.id.editTextPhoneNum))
        // A locally refused submit must not leave the progress overlay covering the form.
        assertEquals(View.GONE, page.findViewById<View>(R.id.progressOverlay).visibility)

        // The number and mobile are valid alone but belong to different customers, so the server
        // refuses the pair.
        assertNull(submitCustomer(page, "9841000001", "1002"))
        assertEquals("Mobile number and customer number do not match our records.", alert())
        assertEquals(View.GONE, page.findViewById<View>(R.id.progressOverlay).visibility)
        assertEquals(false, prefs.getBoolean("isLoggedIn", false))

        // no answer from the backend: the alert says so in words, not as a resource number
        withoutBackend { assertNull(submitCustomer(page, "9841000001", "1001")) }
        assertEquals(page.getString(R.string.something_went_wrong), alert())

        // no network: the internet dialog, and neither customer form is left covered
        shadowOf(page.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        for (form in listOf(page, launch(LoginActivity::class.java))) {
            form.type(R.id.editTextPhoneNum, "9841000001")
            form.type(R.id.editTextRegNum, "1001")
            form.click(R.id.buttonLogin)
            assertEquals(View.GONE, form.findViewById<View>(R.id.progressOverlay).visibility)
        }
        assertNull(nextStarted())
    }

    @Test
    fun adminLogsInFromTheLoginPageAndFromTheHomePagesPanel() {
        assertEquals(DashboardActivity::class.java.name, submitAdmin(loginPage("admin"), "admin", "admin@41"))
        assertTrue(prefs.getBoolean("isAdminLoggedIn", false))
        // The backend's admin answer supplies createdBy, 7 for this user and 8 for the cashier
        // below.
        assertEquals(7, prefs.getInt("createdBy", 0))
        assertTrue(prefs.getBoolean("water", false))

        // The flag is cleared so the second admin login starts from a logged-out state.
        prefs.edit().putBoolean("isAdminLoggedIn", false).commit()
        val home = launch(LoginActivity::class.java)
        home.click(R.id.tVLoginAdmin)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rLAdminView).visibility)
        assertEquals(DashboardActivity::class.java.name, submitAdmin(home, "cashier", "cash@41"))
        assertEquals(8, prefs.getInt("createdBy", 0))
    }

    @Test
    fun adminLoginRefusesEmptyFieldsAndShowsTheServersMessage() {
        val page = loginPage("admin")
        page.click(R.id.btnAdminLogin)
        assertEquals("Required", page.error(R.id.eTUserName))
        page.type(R.id.eTUserName, "admin")
        page.click(R.id.btnAdminLogin)
        assertEquals("Required", page.error(R.id.eTPassword))
        // A wrong password yields the server's message in an alert, and the admin flag stays
        // false.
        assertNull(submitAdmin(page, "admin", "cash@41"))
        assertEquals("Invalid username or password", alert())
        assertEquals(false, prefs.getBoolean("isAdminLoggedIn", false))
    }
}
