/*
 * Checks start-up. The first launch creates one team named DEFAULT with an eight-character
 * alphanumeric key and stores its id in AppPreference, and later launches reopen the stored team.
 * A refused storage permission stops start-up before any team is created. Tests drive the
 * activities under Robolectric, switch pager pages through the tab buttons, and detach fragments
 * to check that DataChange events reaching pages without views raise no RxJava errors.
 */
package net.sydelor.androidsoccercenter

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import io.reactivex.plugins.RxJavaPlugins
import net.sydelor.androidsoccercenter.common.AppPreference
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.main.MainActivity
import net.sydelor.androidsoccercenter.main.SplashActivity
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.Position
import net.sydelor.androidsoccercenter.team.Team
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Job 1: the launcher, through the storage permission, to the main screen of the current team. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartCreatesTheDefaultTeamAndOpensTheMainScreen() {
        val main = AppDriver.start() as MainActivity

        val team = AppDatabase.instance.teamDao().getAll().single()
        assertEquals("DEFAULT", team.name)
        // The key is also the failure message; it must be exactly 8 letters or digits, for example
        // a3Bc9XyZ.
        assertTrue(team.teamKey, team.teamKey.matches(Regex("[a-zA-Z0-9]{8}")))
        assertEquals(team.id, AppPreference.teamId)
        assertEquals("DEFAULT", main.findViewById<TextView>(R.id.main_team_name_text).text)

        val pager = main.findViewById<ViewPager>(R.id.main_pager)
        assertEquals(0, pager.currentItem)
        // The tab buttons map to pager pages 1, 2 and 3 in this order, page 0 being the one shown
        // at start.
        listOf(R.id.main_tactic_tab_btn, R.id.main_player_tab_btn, R.id.main_match_tab_btn).forEachIndexed { index, tab ->
            AppDriver.tap(main, tab)
            assertEquals(index + 1, pager.currentItem)
        }
    }

    @Test
    fun laterStartKeepsTheStoredTeamOrFallsBackToTheFirst() {
        AppDriver.start()
        val first = DataManager.instance.team
        // Adds a second team without making it current; insert returns its id.
        val second = AppDatabase.instance.teamDao().insert(Team("Rivals"))

        AppPreference.teamId = second
        var main = AppDriver.launch()
        assertEquals("Rivals", main.findViewById<TextView>(R.id.main_team_name_text).text)

        // No stored team has id 999, so start-up falls back to the first team and leaves the team
        // count at 2 instead of creating another.
        AppPreference.teamId = 999
        main = AppDriver.launch()
        assertEquals(first.id, DataManager.instance.teamId)
        assertEquals("DEFAULT", main.findViewById<TextView>(R.id.main_team_name_text).text)
        assertEquals(2, AppDatabase.instance.teamDao().getAll().size)
    }

    @Test
    fun aRefusedPermissionIsAskedAgainUnlessRefusedForGood() {
        // Starts from a reset state and builds SplashActivity directly, so the permission request
        // can be answered by hand.
        AppDriver.reset()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val packageManager = shadowOf(AppDriver.app.packageManager)
        // Answers the latest permission request with DENIED and returns that request, so the
        // caller can check whether a new one followed.
        val refuse = {
            val asked = shadowOf(splash).lastRequestedPermission
            // Android ends the pending request before it answers.
            ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false)
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            asked
        }

        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        // With the rationale flag true, a refusal leads to a new request, so the last request is
        // no longer the refused one.
        assertNotSame(refuse(), shadowOf(splash).lastRequestedPermission)
        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        // With the flag false the refusal is final: no new request is made and no team is created.
        assertSame(refuse(), shadowOf(splash).lastRequestedPermission)
        assertEquals(0, AppDatabase.instance.teamDao().getAll().size)
    }

    @Test
    fun pagesWhoseViewsAreGoneLetDataChangesPass() {
        val main = AppDriver.start() as MainActivity
        val pages = main.supportFragmentManager.fragments
        // Four page fragments, matching pager pages 0 to 3.
        assertEquals(4, pages.size)
        val errors = mutableListOf<Throwable>()
        // Collects errors that RxJava hands to its global handler; the finally block resets it so
        // later tests get the default handler back.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            // commitNow detaches at once, so the DataChange below reaches pages whose views are
            // already destroyed.
            pages.forEach { main.supportFragmentManager.beginTransaction().detach(it).commitNow() }
            RxBus.publish(RxEvent.DataChange())
            pages.forEach { main.supportFragmentManager.beginTransaction().attach(it).commitNow() }
            // After the pages are reattached, a new player must still reach the player page and
            // hide its empty text.
            AppDatabase.instance.playerDao().insert(Player("Kim", "7", Position.FW))
            RxBus.publish(RxEvent.DataChange())
        } finally {
            RxJavaPlugins.reset()
        }
        assertEquals(listOf<Throwable>(), errors)
        assertEquals(View.GONE, main.findViewById<View>(R.id.player_empty_text).visibility)
    }
}
