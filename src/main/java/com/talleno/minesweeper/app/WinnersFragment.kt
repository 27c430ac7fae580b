/*
 * Shows the stored scores whose game type matches the one given to newInstance, and deletes a
 * record with an undo option. The type arrives as a fragment argument read in onCreate. The list
 * is built in onActivityCreated, once the view exists. After each deletion or undo, deleteRecord
 * reloads the whole table and filters it again. The view getters search the inflated layout on
 * each access, so they work only while a view exists.
 */
package com.talleno.minesweeper.app

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talleno.minesweeper.R

/**
 * Displays the scoreboard for a single game mode, with undoable record deletion.
 */
class WinnersFragment : Fragment() {

    /**
     * Stays -1 when no arguments were supplied, so only records stored with game type -1 would be
     * listed.
     */
    private var gameType = -1

    // Background colour of the "record removed" snackbar
    private val highlightColor = 0xFF424242.toInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            gameType = it.getInt(TYPE_ARG)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.winners_fragment_layout, container, false)

    /**
     * view!! throws if read before onCreateView returns or after the view is destroyed.
     */
    private val winnersFragment: View
        get() = view!!.findViewById(R.id.winnersFragment)
    private val recyclerViewWinners: RecyclerView
        get() = view!!.findViewById(R.id.recyclerViewWinners)
    private val layoutEmptyWinnerList: View
        get() = view!!.findViewById(R.id.layoutEmptyWinnerList)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        recyclerViewWinners.addItemDecoration(decoration)

        setupRecycler()
    }

    /**
     * position is the adapter index of userDB; the adapter gets the refreshed, filtered list
     * before the removal notice, so its count already excludes the row.
     */
    fun deleteRecord(position: Int, userDB: UserDB) {
        context?.let {
            val db = ScoreDatabase(it)
            db.deleteScore(userDB)
            val data = db.getAllScores()
            val recyclerView: RecyclerView? = recyclerViewWinners
            val adapter = recyclerView?.adapter

            if (recyclerView == null) return

            (adapter as? WinnersAdapter)?.replaceData(
                data.filter { r -> r.gameType == gameType }.toTypedArray()
            )

            recyclerView.adapter?.notifyItemRemoved(position)
            // Rebinding from position onward lets the rows after the removed one show their
            // shifted positions.
            recyclerView.adapter?.notifyItemRangeChanged(position, recyclerView.adapter?.itemCount ?: 0)
            setEmptyListVisible(recyclerView.adapter?.itemCount ?: 0)

            val mySnackbar = Snackbar.make(
                winnersFragment,
                getString(R.string.record_removed),
                Snackbar.LENGTH_LONG
            )
            // Undo puts the removed record back and refreshes the list
            mySnackbar.setAction(getString(R.string.undo)) {
                // insertScore leaves out the id, so the restored row gets a new id rather than its
                // old one.
                db.insertScore(userDB)

                val restoredData = db.getAllScores()
                (adapter as? WinnersAdapter)?.replaceData(
                    restoredData.filter { r -> r.gameType == gameType }.toTypedArray()
                )
                // Assumes the restored record sorts back to the same position in the refiltered,
                // score-ordered list.
                recyclerView.adapter?.notifyItemInserted(position)
                recyclerView.adapter?.notifyItemRangeChanged(position, recyclerView.adapter?.itemCount ?: 1)

                setEmptyListVisible(recyclerView.adapter?.itemCount ?: 0)
            }

            mySnackbar.view.setBackgroundColor(highlightColor)
            mySnackbar.show()
        }
    }

    private fun setEmptyListVisible(itemCount: Int) {
        // A count of 0 shows the empty-state layout; one or more rows hide it with GONE, so it
        // takes no space.
        if (itemCount < 1) {
            layoutEmptyWinnerList.visibility = View.VISIBLE
        } else {
            layoutEmptyWinnerList.visibility = View.GONE
        }
    }

    private fun setupRecycler() {
        context?.let {
            // Every score is loaded and filtered in memory; the query itself does not restrict by
            // game type.
            val data = ScoreDatabase(it).getAllScores().filter { r -> r.gameType == gameType }
            val customAdapter = WinnersAdapter(this, data.toTypedArray())

            val recyclerView = recyclerViewWinners
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.setHasFixedSize(true)
            recyclerView.adapter = customAdapter

            customAdapter.notifyDataSetChanged()
            setEmptyListVisible(customAdapter.itemCount)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        val TYPE_ARG = "TYPE"

        /**
         * The type travels in the arguments bundle, which the framework keeps when it recreates
         * the fragment, and onCreate reads it back under TYPE_ARG.
         */
        fun newInstance(gameType: Int): WinnersFragment {
            return WinnersFragment().apply {
                arguments = Bundle(1).apply {
                    this.putInt(TYPE_ARG, gameType)
                }
            }
        }
    }
}
