/*
 * Fills ImageViews with board thumbnails rendered off the calling thread. loadThumbnail shows a
 * placeholder, records which screenshot the view now wants and queues a render on a pool of five
 * threads. The result is posted back through a Handler and applied only if the view still wants
 * the same screenshot.
 */
package com.talleno.minesweeper.app

import android.os.Handler
import android.widget.ImageView

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HistoryImageLoader {

    /**
     * Weak keys let discarded views be collected. The synchronized wrapper matters because posted
     * callbacks read the map while loadThumbnail writes it.
     */
    val imageCache: MutableMap<ImageView, String> =
        Collections.synchronizedMap(WeakHashMap<ImageView, String>())


    private val executor: ExecutorService = Executors.newFixedThreadPool(5)

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the loader, and
     * the bitmap is set on that thread.
     */
    private var handler: Handler = Handler()

    fun loadThumbnail(historyData: GameResult, imageView: ImageView) {
        imageView.setImageResource(android.R.drawable.ic_menu_week)
        imageCache[imageView] = historyData.screenshot
        executor.submit(ImageLoaderThread(imageView, historyData))
    }

    inner class ImageLoaderThread(private val imageView: ImageView, private val historyLine: GameResult) : Runnable {

        override fun run() {
            // Game 2 maps to 16 × 16, game 3 to 16 columns by 30 rows, and any other value to 9 ×
            // 9.
            val columns = when (historyLine.game) {
                2 -> 16
                3 -> 16
                else -> 9
            }

            val rows = when (historyLine.game) {
                2 -> 16
                3 -> 30
                else -> 9
            }

            val gameData = historyLine.screenshot
            val context = imageView.context


            // Without a displayedValue the thumbnail has no header, and because it is rendered
            // unscaled nothing is saved to the cache.
            val boardRenderer = BoardRenderer(gameData, context, columns, rows)
            val board = boardRenderer.renderBoard()


            // A recycled view that has been rebound in the meantime holds a different screenshot
            // in the map, so the stale bitmap is dropped.
            handler.post { if (imageCache[imageView] == gameData) imageView.setImageBitmap(board) }

        }
    }

}
