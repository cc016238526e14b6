/*
 * Drives FcmListenerService directly with RemoteMessage bundles built in the test. It then checks
 * what lands in the default shared preferences and in the notification manager, and where a posted
 * notification leads. Firebase's init provider is set up before every test. Each read of `service`
 * builds and creates a new service, and each read of `notifications` lists every notification
 * posted so far. The first test follows an info push from storage to the inbox screen its
 * notification opens. The second checks that a feedback push marks only the matching stored
 * complaint solved, and the third checks where a new token is kept.
 */
package com.example.habib.metermarkcustomer

import android.app.NotificationManager
import android.app.PendingIntent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.habib.metermarkcustomer.TestSupport.app
import com.example.habib.metermarkcustomer.TestSupport.launch
import com.example.habib.metermarkcustomer.TestSupport.prefs
import com.example.habib.metermarkcustomer.TestSupport.settle
import com.example.habib.metermarkcustomer.activities.customer.NotificationActivity
import com.example.habib.metermarkcustomer.service.FcmListenerService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J42: push messages and new tokens handed to FcmListenerService as the host would. */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

    /** Android starts the manifest's FirebaseInitProvider when the app's process starts; Robolectric does not. */
    @Before
    fun startFirebase() {
        // Running this in @Before means every service built later in a test is created after the
        // provider has initialised Firebase's default app.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, app.packageName + ".firebaseinitprovider")
    }

    /**
     * A getter, so every read builds and creates a fresh service instance.
     */
    private val service get() = Robolectric.buildService(FcmListenerService::class.java).create().get()

    /**
     * Builds a data push: the pairs become one JSON object, sent as a string under "message" next
     * to a fixed "from" entry. For example, message("type" to 1, "title" to "X") carries a
     * "message" string holding type 1 and title "X".
     */
    private fun message(vararg pairs: Pair<String, Any>) =
        RemoteMessage(Bundle().apply { putString("from", "000000000000"); putString("message", JSONObject(mapOf(*pairs)).toString()) })

    /**
     * A getter, so each use reads again everything the app's NotificationManager has posted so far
     * in this test.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun infoPushesAreStoredAndTheNotificationOpensTheInbox() {
        // The empty push and both info pushes are kept on this one instance.
        val fcm = service
        // This push has no "message" entry, and the test expects it to post no notification.
        fcm.onMessageReceived(RemoteMessage(Bundle().apply { putString("from", "000000000000") }))
        assertEquals(0, notifications.size)
        fcm.onMessageReceived(message("type" to 1, "title" to "Supply cut", "body" to "No supply on Poush 5 in Tandi."))
        fcm.onMessageReceived(message("type" to 1, "title" to "New tariff", "body" to "The new tariff applies from Magh."))
        // Both pushes are expected under "savedNotification", in the order they arrived.
        val stored = JSONArray(prefs.getString("savedNotification", null))
        assertEquals(listOf("Supply cut", "New tariff"), (0 until stored.length()).map { stored.getJSONObject(it).getString("title") })
        // single() throws unless exactly one notification is posted, and its title must be the
        // later push's. So after two pushes one notification shows while both stay stored.
        val posted = notifications.single()
        assertEquals("New tariff", shadowOf(posted).contentTitle)
        // The notification must use a channel that exists and carry an immutable PendingIntent.
        assertTrue(app.getSystemService(NotificationManager::class.java).getNotificationChannel(posted.channelId) != null)
        assertTrue(shadowOf(posted.contentIntent).flags and PendingIntent.FLAG_IMMUTABLE != 0)
        // The Intent wrapped in the PendingIntent is launched as the inbox, to check what tapping
        // the notification opens.
        val open = shadowOf(posted.contentIntent).savedIntent
        val inbox = launch(NotificationActivity::class.java, open)
        // Lets posted work and backend replies run so the dialog and the list fill.
        settle()
        // The inbox is expected to show a dialog holding the tapped push's body text.
        assertTrue(ShadowDialog.getShownDialogs().any { (it as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString() == "The new tariff applies from Magh." })
        // The first fragment's list should hold both stored pushes.
        val info = inbox.supportFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.rVNotification)
        assertEquals(2, info.adapter!!.itemCount)
    }

    @Test
    fun feedbackPushMarksTheMatchingComplaintSolved() {
        // Two unsolved complaints whose notification_id values differ only after the dash; the
        // push below names the first.
        val complaints = JSONArray()
            .put(JSONObject().put("complaint_type", "Leakage").put("detail", "Pipe leaking.").put("solved", false).put("date", "12 Sep 2026").put("notification_id", "1001-1790000000000"))
            .put(JSONObject().put("complaint_type", "No water supply").put("detail", "No water.").put("solved", false).put("date", "03 Nov 2026").put("notification_id", "1001-1795000000000"))
        // commit() writes synchronously, so the stored complaints are in place before the push
        // arrives.
        prefs.edit().putString("savedFeedback", complaints.toString()).commit()
        service.onMessageReceived(message("type" to 2, "title" to "Complaint solved", "body" to "The leak is mended.", "notificationId" to "1001-1790000000000"))
        val saved = JSONArray(prefs.getString("savedFeedback", null))
        // Only the first complaint flips to solved, and the array keeps its order.
        assertEquals(listOf(true, false), (0 until saved.length()).map { saved.getJSONObject(it).getBoolean("solved") })
        val open = shadowOf(notifications.single().contentIntent).savedIntent
        // The feedback notification must open NotificationActivity and pass the push's title as
        // the "title" extra.
        assertEquals(NotificationActivity::class.java.name, open.component!!.className)
        assertEquals("Complaint solved", open.getStringExtra("title"))
    }

    @Test
    fun newTokenIsStoredForTheNextLogin() {
        // The token is expected under "fcmToken" in the default preferences.
        service.onNewToken("token-abc")
        assertEquals("token-abc", prefs.getString("fcmToken", null))
    }
}
