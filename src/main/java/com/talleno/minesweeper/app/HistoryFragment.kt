/*
 * Shows the saved games of one game type in a RecyclerView. newInstance puts the type into the
 * arguments bundle and onCreate reads it back, so it is set before onCreateView runs. onCreateView
 * inflates the layout, fills the list from HistoryDatabase and switches an empty-list view on or
 * off by item count.
 */
package com.talleno.minesweeper.app

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.talleno.minesweeper.R

class HistoryFragment : Fragment() {

    /**
     * Stays -1 when the fragment is created without arguments.
     */
    private var gameType = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            gameType = it.getInt(TYPE_KEY)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_history_layout, container, false)
        setupRecyclerView(view)
        return view
    }

    companion object{

        private const val TYPE_KEY = "TYPE"

        /**
         * Exposes the otherwise private bundle key so other code can read or build the same
         * argument.
         */
        fun getTypeKey() : String{ return TYPE_KEY}

        fun newInstance(gameType : Int)  : HistoryFragment {
            val fragment = HistoryFragment()
            val args = Bundle(1)
            args.putInt(TYPE_KEY, gameType)

            fragment.arguments = args

            return fragment
        }
    }

    private fun setupRecyclerView(view : View) {
        context?.let {
            val data = HistoryDatabase(it).loadGames(gameType)
            // With no saved games loadGames returns null and setup stops here. The list is then
            // left without an adapter, and the empty-list view keeps the visibility it was
            // inflated with.
            if(data == null){
                return
            }
            val adapter = HistoryAdapter(this, data)

            view.findViewById<RecyclerView>(R.id.recyclerViewFavourite).layoutManager =
                LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.recyclerViewFavourite).setHasFixedSize(true)
            view.findViewById<RecyclerView>(R.id.recyclerViewFavourite).adapter = adapter
            adapter.notifyDataSetChanged()
            // The empty-list view is shown only when the adapter reports no items and is hidden
            // otherwise.
            if (adapter.itemCount < 1) {
                view.findViewById<LinearLayout>(R.id.layoutEmptyFavList).visibility = View.VISIBLE
            } else {
                view.findViewById<LinearLayout>(R.id.layoutEmptyFavList).visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
