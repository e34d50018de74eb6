package net.sydelor.androidsoccercenter

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import net.sydelor.androidsoccercenter.common.AppPreference
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.main.MainActivity
import net.sydelor.androidsoccercenter.team.Team
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 1: the launcher, through the storage permission, to the main screen of the current team. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartCreatesTheDefaultTeamAndOpensTheMainScreen() {
        val main = AppDriver.start() as MainActivity

        val team = AppDatabase.instance.teamDao().getAll().single()
        assertEquals("DEFAULT", team.name)
        assertTrue(team.teamKey, team.teamKey.matches(Regex("[a-zA-Z0-9]{8}")))
        assertEquals(team.id, AppPreference.teamId)
        assertEquals("DEFAULT", main.findViewById<TextView>(R.id.main_team_name_text).text)

        val pager = main.findViewById<ViewPager>(R.id.main_pager)
        assertEquals(0, pager.currentItem)
        listOf(R.id.main_tactic_tab_btn, R.id.main_player_tab_btn, R.id.main_match_tab_btn).forEachIndexed { index, tab ->
            AppDriver.tap(main, tab)
            assertEquals(index + 1, pager.currentItem)
        }
    }

    @Test
    fun laterStartKeepsTheStoredTeamOrFallsBackToTheFirst() {
        AppDriver.start()
        val first = DataManager.instance.team
        val second = AppDatabase.instance.teamDao().insert(Team("Rivals"))

        AppPreference.teamId = second
        var main = AppDriver.launch()
        assertEquals("Rivals", main.findViewById<TextView>(R.id.main_team_name_text).text)

        AppPreference.teamId = 999
        main = AppDriver.launch()
        assertEquals(first.id, DataManager.instance.teamId)
        assertEquals("DEFAULT", main.findViewById<TextView>(R.id.main_team_name_text).text)
        assertEquals(2, AppDatabase.instance.teamDao().getAll().size)
    }
}
