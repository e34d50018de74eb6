/*
 * Hosts the app's four-page ViewPager under a header that shows the current team's logo and name.
 * onCreate builds the pager and links it to the four tab buttons both ways: a tap moves the pager,
 * and a swipe marks the tab. It also wires the header buttons. selectTab keeps the tab selection
 * and the add button in step with the shown page, and the add button opens the add screen for
 * pages 1 to 3. The header is drawn at start and redrawn on every TeamChange from RxBus; onDestroy
 * disposes that subscription.
 */
package net.sydelor.androidsoccercenter.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import io.reactivex.disposables.Disposable

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.backup.BackupActivity
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.common.SettingActivity
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.match.add.MatchAddActivity
import net.sydelor.androidsoccercenter.player.add.PlayerAddActivity
import net.sydelor.androidsoccercenter.tactic.add.TacticAddActivity
import net.sydelor.androidsoccercenter.team.LogoUtils
import net.sydelor.androidsoccercenter.team.TeamSelectActivity

/**
 * The current team's header over the four pages Home, Tactic, Player and Match; the add button
 * adds to the page shown.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var disposable: Disposable
    private lateinit var tabButtons: List<Button>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val pager = findViewById<ViewPager>(R.id.main_pager)
        // All four pages stay alive, so each one follows DataChange events while hidden.
        pager.offscreenPageLimit = 3
        pager.adapter = MainPagerAdapter(supportFragmentManager)
        // Swipes reach selectTab through this listener. Tab taps also end up here, because setting
        // currentItem to a different page fires onPageSelected.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })

        // The list order must match the pager's page indexes 0 to 3, because each button's index
        // is used as its page number, both here and in selectTab.
        tabButtons = listOf(R.id.main_home_tab_btn, R.id.main_tactic_tab_btn, R.id.main_player_tab_btn, R.id.main_match_tab_btn)
            .map { findViewById<Button>(it) }
        tabButtons.forEachIndexed { index, button ->
            button.setOnClickListener { pager.currentItem = index }
        }
        // onPageSelected does not fire for the starting page, so its tab is marked here.
        selectTab(pager.currentItem)

        attachButtonEvents(pager)
        // Fills the header now. The subscription below redraws it whenever a TeamChange event
        // arrives.
        updateTeam()
        disposable = RxBus.listen(RxEvent.TeamChange::class.java).subscribe {
            updateTeam()
        }
    }

    private fun attachButtonEvents(pager: ViewPager) {
        findViewById<View>(R.id.main_team_btn).setOnClickListener {
            startActivity(Intent(this, TeamSelectActivity::class.java))
            // Zero animations make the team list appear in place. TeamSelectViewHolder closes it
            // the same way.
            overridePendingTransition(0, 0)
        }
        findViewById<ImageButton>(R.id.main_setting_btn).setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }
        findViewById<ImageButton>(R.id.main_backup_btn).setOnClickListener {
            startActivity(Intent(this, BackupActivity::class.java))
        }
        findViewById<ImageButton>(R.id.main_add_btn).setOnClickListener {
            // Page 0 has no case, so a tap there does nothing. selectTab also hides the button on
            // that page.
            when (pager.currentItem) {
                1 -> startActivity(Intent(this, TacticAddActivity::class.java))
                2 -> startActivity(Intent(this, PlayerAddActivity::class.java))
                3 -> startActivity(Intent(this, MatchAddActivity::class.java))
            }
        }
    }

    private fun selectTab(position: Int) {
        // Exactly one tab ends up selected: the one whose list index equals the page position.
        tabButtons.forEachIndexed { index, button -> button.isSelected = index == position }
        // The Home page has nothing to add.
        findViewById<ImageButton>(R.id.main_add_btn).visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
    }

    private fun updateTeam() {
        // Reads the team from DataManager on every call, so after a switch the header shows the
        // new current team.
        LogoUtils.setLogo(findViewById<ImageView>(R.id.main_team_logo_img),
            DataManager.instance.teamId, DataManager.instance.team.photoId)
        findViewById<TextView>(R.id.main_team_name_text).text = DataManager.instance.team.name
    }

    override fun onDestroy() {
        // Ends the TeamChange subscription, so no later event updates the views of a destroyed
        // activity.
        disposable.dispose()
        super.onDestroy()
    }
}
