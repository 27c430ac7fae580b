/*
 * Binds each UserDB record's name and score to an inflated row_winner row, ranking rows from 1 by
 * their position. The delete button hands the row's current position and its record back to the
 * fragment's deleteRecord. replaceData swaps the array without notifying the RecyclerView, so
 * redrawing is left to the caller's notify call.
 */
package com.talleno.minesweeper.app

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talleno.minesweeper.R

/**
 * Rows of the best scores of one difficulty: rank, name and time, each with a delete button.
 */
class WinnersAdapter(private val fragment: WinnersFragment, private var data: Array<UserDB>) :
    RecyclerView.Adapter<WinnersAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rank: TextView = view.findViewById(R.id.textViewRank)
        val name: TextView = view.findViewById(R.id.textViewName)
        val time: TextView = view.findViewById(R.id.textViewTime)
        val delete: View = view.findViewById(R.id.imageButtonDelete)
    }

    fun replaceData(newData: Array<UserDB>) {
        data = newData
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_winner, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val record = data[position]
        holder.rank.text = (position + 1).toString()
        holder.name.text = record.name
        holder.time.text = record.score.toString()
        holder.delete.setOnClickListener {
            // The position is read at click time rather than kept from binding, since rows can
            // shift after a delete; NO_POSITION, given while the item is removed or awaiting
            // layout, is ignored.
            val at = holder.adapterPosition
            if (at != RecyclerView.NO_POSITION) fragment.deleteRecord(at, data[at])
        }
    }

    override fun getItemCount(): Int = data.size
}
