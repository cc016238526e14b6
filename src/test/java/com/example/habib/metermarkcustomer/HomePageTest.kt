/*
 * Robolectric tests for the public home page and the information screens reachable from it: news,
 * about us, salient features, board members, tariff and contacts, plus how the login card routes
 * depending on the stored login flags. Screens are launched through TestSupport.launch. Each
 * activity one opens is checked with started() and its returned intent is launched in turn, so
 * navigation is followed one screen at a time. Loaded content is read from views, from WebView
 * HTML and from the Room database. The last test cuts the network and the backend to show that
 * pages loaded earlier still render from storage.
 */
package com.example.habib.metermarkcustomer

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.example.habib.metermarkcustomer.TestSupport.app
import com.example.habib.metermarkcustomer.TestSupport.launch
import com.example.habib.metermarkcustomer.TestSupport.nextStarted
import com.example.habib.metermarkcustomer.TestSupport.prefs
import com.example.habib.metermarkcustomer.TestSupport.settle
import com.example.habib.metermarkcustomer.TestSupport.waitFor
import com.example.habib.metermarkcustomer.TestSupport.withoutBackend
import com.example.habib.metermarkcustomer.activities.MainActivity
import com.example.habib.metermarkcustomer.activities.aboutsalient.AboutUsActivity
import com.example.habib.metermarkcustomer.activities.aboutsalient.SalientFeaturesActivity
import com.example.habib.metermarkcustomer.activities.login.LoginActivity
import com.example.habib.metermarkcustomer.activities.login.SelectionPageActivity
import com.example.habib.metermarkcustomer.activities.members.BoardMemberActivity
import com.example.habib.metermarkcustomer.activities.members.CommitteeAdapter
import com.example.habib.metermarkcustomer.adapters.AdvisorsAdapter
import com.example.habib.metermarkcustomer.activities.news.NewsActivity
import com.example.habib.metermarkcustomer.activities.news.NewsDetailsActivity
import com.example.habib.metermarkcustomer.activities.tariff.WaterTariffActivity
import com.example.habib.metermarkcustomer.admin.activities.DashboardActivity
import com.example.habib.metermarkcustomer.db.MainDatabase
import com.example.habib.metermarkcustomer.db.entities.Staff
import com.example.habib.metermarkcustomer.dto.AdviserDTO
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.smarteist.autoimageslider.SliderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J6, J17-J20, J23/J41, J24: the public home page and the information screens, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    private fun titles(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }

    /**
     * Unlike isShown(), this checks each view's own visibility as the walk descends, so any view
     * that is not VISIBLE prunes its whole subtree.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The wait lets the pager settle first. instantiateItem then returns the fragment already
     * attached for the current item, and the result is the HTML last loaded into its WebView.
     */
    private fun shownPage(pager: ViewPager): String {
        settle(300)
        val page = pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment
        return shadowOf(page.requireView().findViewById<WebView>(R.id.wvAboutInfo)).lastLoadDataWithBaseURL.data
    }

    /**
     * Checks that the next started activity is of the given class and returns its intent, so the
     * caller can launch that exact intent.
     */
    private fun started(type: Class<*>) = nextStarted()!!.also { assertEquals(type.name, it.component!!.className) }

    @Test
    fun homePageTabsAndLoginRouteByLoginState() {
        val home = launch(LoginActivity::class.java)
        assertEquals(listOf(home.getString(R.string.news), home.getString(R.string.about_us), home.getString(R.string.salient_feature)),
            titles(home.findViewById(R.id.tabLayoutLogin)))
        // The home card swaps in the new layout and hides the main view.
        home.findViewById<View>(R.id.cVHomepage).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.newUI).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.rLMainView).visibility)
        home.findViewById<View>(R.id.cVLogin).performClick()
        // With no login flag set, the login card opens the selection page.
        started(SelectionPageActivity::class.java)
        prefs.edit().putBoolean("isLoggedIn", true).commit()
        launch(LoginActivity::class.java).findViewById<View>(R.id.cVLogin).performClick()
        started(MainActivity::class.java)
        prefs.edit().putBoolean("isAdminLoggedIn", true).commit()
        // Both flags are now true and the dashboard opens, so the admin flag wins over the
        // customer flag.
        launch(LoginActivity::class.java).findViewById<View>(R.id.cVLogin).performClick()
        started(DashboardActivity::class.java)
    }

    @Test
    fun homePageTilesOpenTheirScreens() {
        val home = launch(LoginActivity::class.java)
        listOf(R.id.lLNews to NewsActivity::class.java, R.id.lLAbout to AboutUsActivity::class.java, R.id.lLMembers to BoardMemberActivity::class.java,
            R.id.lLTariff to WaterTariffActivity::class.java, R.id.lLFeatures to SalientFeaturesActivity::class.java).forEach { (tile, type) ->
            home.findViewById<View>(tile).performClick()
            started(type)
        }
        val features = launch(SalientFeaturesActivity::class.java)
        // The features tabs come from the backend, so their titles are waited for.
        assertTrue(waitFor { titles(features.findViewById(R.id.tabLayout)) == listOf("Sources", "Capacity") })
        home.findViewById<View>(R.id.lLContact).performClick()
        settle(300)
        // Contacts open as a dialog fragment tagged "contacts", and its rows are read from that
        // fragment's view.
        val contacts = (home.supportFragmentManager.findFragmentByTag("contacts") as DialogFragment).requireView().findViewById<RecyclerView>(R.id.rvContacts)
        assertTrue(waitFor { contacts.childCount == 4 })
    }

    @Test
    fun newsTabShowsSliderAndNewsThatOpenTheirDetails() {
        val home = launch(LoginActivity::class.java)
        val slider = home.findViewById<SliderView>(R.id.svImageSlider)
        assertTrue(waitFor { slider.sliderAdapter.count == 3 })
        val rows = home.findViewById<RecyclerView>(R.id.rvNews)
        // The loading overlay is a sibling of the news list, so it is found through the list's
        // parent.
        val overlay = (rows.parent as View).findViewById<View>(R.id.progressOverlay)
        assertTrue(waitFor { overlay.visibility == View.GONE && rows.childCount > 0 })
        // Reads the stored headers straight from the News table, newest id first. The
        // generateSequence loop stops when moveToNext() returns false.
        val stored = MainDatabase.getDatabase(app).openHelper.readableDatabase.query("SELECT header FROM News ORDER BY id DESC")
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        assertTrue(stored.containsAll(listOf("Pipeline maintenance in Ward 3", "Pay your bill with eSewa", "Water supply schedule for Poush")))
        // The visible rows must equal the first stored headers in the same order, so the list
        // shows the newest stored news first.
        assertEquals(stored.take(rows.childCount), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tVNewsTitle).text.toString() })
        home.findViewById<View>(R.id.tVViewAll).performClick()
        val all = launch(NewsActivity::class.java, started(NewsActivity::class.java))
        val allRows = all.findViewById<RecyclerView>(R.id.rvNews)
        assertTrue(waitFor { allRows.childCount > 0 })
        // The index in the stored order is also the adapter position in the full list, because
        // both use the same ordering.
        allRows.scrollToPosition(stored.indexOf("Pipeline maintenance in Ward 3"))
        settle(300)
        (0 until allRows.childCount).map { allRows.getChildAt(it) }.first { texts(it).contains("Pipeline maintenance in Ward 3") }
            .findViewById<View>(R.id.cVNews).performClick()
        val details = launch(NewsDetailsActivity::class.java, started(NewsDetailsActivity::class.java))
        assertEquals(listOf("Pipeline maintenance in Ward 3", "Anita Gurung", "2026-12-01  02:15 PM"),
            listOf(R.id.tvHeader, R.id.tVCreatedBy, R.id.tVCreatedDate).map { details.findViewById<TextView>(it).text.toString() })
        // The body is HTML loaded into a WebView, so the check searches the loaded data.
        assertTrue(shadowOf(details.findViewById<WebView>(R.id.tvBody)).lastLoadDataWithBaseURL.data.contains("interrupted on Mangsir 20"))
    }

    @Test
    fun aboutUsAndSalientFeaturesShowOneTabPerPageInOrder() {
        val home = launch(LoginActivity::class.java)
        home.findViewById<ViewPager>(R.id.viewPagerLogin).currentItem = 2
        // The tab layout is not inside the pager, so it is found through the pager's grandparent.
        val aboutTabs = home.findViewById<View>(R.id.viewPagerAbout).let { (it.parent.parent as View).findViewById<TabLayout>(R.id.tabLayoutAbout) }
        assertTrue(waitFor { titles(aboutTabs) == listOf("Introduction", "Vision") })
        val features = home.findViewById<ViewPager>(R.id.viewPagerSalient)
        val featureTabs = (features.parent.parent as View).findViewById<TabLayout>(R.id.tabLayout)
        assertTrue(waitFor { titles(featureTabs) == listOf("Sources", "Capacity") })
        assertTrue(shownPage(features).contains("deep boring wells"))
        features.currentItem = 1
        assertTrue(shownPage(features).contains("reservoirs"))

        prefs.edit().putBoolean("isLoggedIn", true).commit()
        val main = launch(MainActivity::class.java)
        // The navigation callback is invoked directly with the menu item, without opening the
        // drawer.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.aboutUs))
        val about = launch(AboutUsActivity::class.java, started(AboutUsActivity::class.java))
        assertTrue(waitFor { titles(about.findViewById(R.id.tabLayoutAbout)) == listOf("Introduction", "Vision") })
        assertTrue(shownPage(about.findViewById(R.id.viewPagerAbout)).contains("since 2052 BS"))
    }

    @Test
    fun boardMembersShowEachCommitteeWithItsStaffAndGroups() {
        prefs.edit().putBoolean("isAdminLoggedIn", true).commit()
        launch(DashboardActivity::class.java).findViewById<View>(R.id.lLCommittee).performClick()
        val members = launch(BoardMemberActivity::class.java, started(BoardMemberActivity::class.java))
        assertTrue(waitFor { titles(members.findViewById(R.id.tabLayout)) == listOf("Executive Committee", "Office Staff") })
        val pager = members.findViewById<ViewPager>(R.id.viewPager)
        // Waiting for one known member's name means the first committee page has loaded.
        assertTrue(waitFor { texts(pager).contains("Sarita Chaudhary") })
        assertTrue(texts(pager).containsAll(listOf("Shyam Kumar Pandey", "Chairperson", "9845022222, 056-580123", "Advisors", "Dil Bahadur Gurung")))
        pager.currentItem = 1
        assertTrue(waitFor { texts(pager).containsAll(listOf("Ramesh Poudel", "Technical Team")) })

        // a member whose photo address is blank, and a sixth advisor past the fixed pictures, still show
        val committee = CommitteeAdapter(listOf(Staff(9, "Hari Thapa", 0, "9845099999", null, "Member", "", "", "", null)))
        // The holder is created and bound by hand with a FrameLayout as parent, with no
        // RecyclerView needed.
        val row = committee.onCreateViewHolder(FrameLayout(members), committee.getItemViewType(0)).also { committee.onBindViewHolder(it, 0) }.itemView
        assertEquals(View.GONE, row.findViewById<View>(R.id.ivStaffImage).visibility)
        @Suppress("UNCHECKED_CAST")
        val advisors = AdvisorsAdapter(members, List(6) { AdviserDTO("Advisor ${it + 1}", "Advisor", "") }) as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val sixth = advisors.onCreateViewHolder(FrameLayout(members), 0).also { advisors.onBindViewHolder(it, 5) }.itemView
        // The advisor's blank third value is shown as "N/A".
        assertEquals(listOf("Advisor 6", "Advisor", "N/A"), texts(sixth))
    }

    @Test
    fun contactsListWithIconsAndEachTapHandsOnItsIntent() {
        prefs.edit().putBoolean("isLoggedIn", true).commit()
        val main = launch(MainActivity::class.java)
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.contact))
        settle(300)
        val dialog = main.supportFragmentManager.findFragmentByTag("contacts") as DialogFragment
        val rows = dialog.requireView().findViewById<RecyclerView>(R.id.rvContacts)
        assertTrue(waitFor { rows.childCount == 4 })
        // The rows are plain TextViews whose start compound drawable is the icon.
        val row = { i: Int -> rows.getChildAt(i) as TextView }
        assertEquals(android.R.drawable.ic_menu_call, shadowOf(row(0).compoundDrawablesRelative[0]).createdFromResId)
        assertEquals(android.R.drawable.ic_dialog_email, shadowOf(row(2).compoundDrawablesRelative[0]).createdFromResId)
        // Rows map in order to two dial intents, one mail intent and one web view intent. Each tap
        // must start exactly that action with that data.
        val expected = listOf(Intent.ACTION_DIAL to "tel:056-580123", Intent.ACTION_DIAL to "tel:9845055555",
            Intent.ACTION_SENDTO to "mailto:info@ratnanagar.example", Intent.ACTION_VIEW to "http://www.ratnanagar.example")
        expected.forEachIndexed { i, (action, uri) ->
            row(i).performClick()
            val intent = nextStarted()!!
            assertEquals(action to uri, intent.action to intent.dataString)
        }
    }

    @Test
    fun withoutNetworkLoginStaysAndStoredPagesStillShow() {
        // The lambda waits until a known stored headline appears in the news list.
        val newsShown = { news: NewsActivity -> waitFor { texts(news.findViewById(R.id.rvNews)).contains("Pay your bill with eSewa") } }
        // These first loads run with network and backend available, which stores the pages used
        // later.
        launch(AboutUsActivity::class.java).let { about -> assertTrue(waitFor { titles(about.findViewById(R.id.tabLayoutAbout)).size == 2 }) }
        assertTrue(newsShown(launch(NewsActivity::class.java)))
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        prefs.edit().putBoolean("isLoggedIn", true).commit()
        // Offline, even a logged-in user stays on the page: nothing is started and a dialog is
        // shown.
        launch(LoginActivity::class.java).findViewById<View>(R.id.cVLogin).performClick()
        assertEquals(null, nextStarted())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Inside withoutBackend the pages still show their tabs, hide the overlay and list the
        // news, all from what was stored above.
        withoutBackend {
            val about = launch(AboutUsActivity::class.java)
            assertTrue(waitFor { titles(about.findViewById(R.id.tabLayoutAbout)) == listOf("Introduction", "Vision") })
            assertTrue(waitFor { about.findViewById<View>(R.id.progressOverlay).visibility == View.GONE })
            assertTrue(newsShown(launch(NewsActivity::class.java)))
        }
    }
}
