/*
 * Supplies a ViewPager with its four main pages, namely home, tactic, player and match, each
 * created once when the adapter is built and kept for its lifetime.
 */
package net.sydelor.androidsoccercenter.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.common.collect.Lists

import net.sydelor.androidsoccercenter.match.MatchFragment
import net.sydelor.androidsoccercenter.player.PlayerFragment
import net.sydelor.androidsoccercenter.tactic.TacticFragment

class MainPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val fragments: ArrayList<Fragment> = Lists.newArrayList<Fragment>()

    /**
     * Insertion order is the page order, since getItem indexes this list directly.
     */
    init {
        fragments.add(HomeFragment())
        fragments.add(TacticFragment())
        fragments.add(PlayerFragment())
        fragments.add(MatchFragment())
    }

    override fun getItem(position: Int): Fragment? {
        return fragments[position]
    }

    override fun getCount(): Int {
        // Fixed at four to match the fragments added in init, so adding a page means changing
        // both.
        return 4
    }
}
