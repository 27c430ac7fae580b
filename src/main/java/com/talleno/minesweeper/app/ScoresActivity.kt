/*
 * Reads the HISTORY extra once and builds a pager of three tabs titled with the difficulty names.
 * Each page is a HistoryFragment or a WinnersFragment for game type position + 1, so tab 0 shows
 * type 1, and the TabLayout takes its labels from getPageTitle.
 */
package com.talleno.minesweeper.app

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.talleno.minesweeper.BaseActivity
import com.talleno.minesweeper.R

/**
 * The best scores, or the history, of the three difficulties, a tab each.
 */
class ScoresActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scores)
        val history = intent.getBooleanExtra(HISTORY, false)
        setTitle(if (history) R.string.History else R.string.Best_scores)
        val titles = intArrayOf(R.string.Beginner, R.string.Intermediate, R.string.Expert)
        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = titles.size

            // FragmentPagerAdapter calls getItem only when that page's fragment is not yet in the
            // fragment manager, and the captured history flag picks the fragment kind.
            override fun getItem(position: Int): Fragment =
                if (history) HistoryFragment.newInstance(position + 1) else WinnersFragment.newInstance(position + 1)

            override fun getPageTitle(position: Int): CharSequence = getString(titles[position])
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(pager)
    }

    companion object {
        const val HISTORY = "com.talleno.minesweeper.HISTORY"
    }
}
