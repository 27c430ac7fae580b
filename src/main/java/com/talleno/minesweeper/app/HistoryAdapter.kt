/*
 * Turns an array of GameResult into list rows for a HistoryFragment. Each row takes its text from
 * the fragment's string resources and formats the timestamp in the default locale's date-and-time
 * style. One HistoryImageLoader serves every row of the adapter, and each row with a stored board
 * gets its thumbnail from it.
 */
package com.talleno.minesweeper.app

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talleno.minesweeper.R
import java.text.DateFormat
import java.util.Date

/**
 * Rows of the finished games of one difficulty: won or lost, time, date and the board where one was stored.
 */
class HistoryAdapter(private val fragment: HistoryFragment, private val data: Array<GameResult>) :
    RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    private val imageLoader = HistoryImageLoader()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.imageViewThumbnail)
        val result: TextView = view.findViewById(R.id.textViewResult)
        val date: TextView = view.findViewById(R.id.textViewDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_history, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val game = data[position]
        holder.result.text = fragment.getString(if (game.won) R.string.won else R.string.lost) + " " +
                fragment.getString(R.string.your_time, game.score)
        holder.date.text = DateFormat.getDateTimeInstance().format(Date(game.timestamp))
        // With no stored board, a recycled row may still show an earlier item's picture, so its
        // image is cleared and its ImageView is taken out of the loader's imageCache.
        if (game.screenshot.isEmpty()) {
            holder.thumbnail.setImageDrawable(null)
            imageLoader.imageCache.remove(holder.thumbnail)
        } else {
            imageLoader.loadThumbnail(game, holder.thumbnail)
        }
    }

    override fun getItemCount(): Int = data.size
}
