/*
 * Draws a finished minesweeper board into a Bitmap from a string in which each character packs two
 * cells, one per four-bit half. renderBoard cuts tiles out of sprite-sheet drawables, fills a grey
 * background, draws the border frame, then the cells row by row. When displayedValue is zero or
 * more it also draws a header strip with a counter, two zero digits and a button image. A scaled
 * render doubles every dimension through a canvas matrix, writes the bitmap to a PNG in the cache
 * directory and exposes its location through pictureUri.
 */
package com.talleno.minesweeper.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri

import com.talleno.minesweeper.R

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class BoardRenderer(private val gameData: String, private val context: Context, private val columns: Int, private val rows: Int, private val displayedValue : Int = -1) {

    /**
     * All sizes are source pixels of the sprite sheets: cells are 24 square, border pieces 15
     * thick, the header 35 high and digits 20 wide.
     */
    private val cellSize = 24
    /**
     * The four corner indexes follow their left-to-right order in the borders sheet, and indexes 4
     * and 5 hold the edge strips cut after them.
     */
    private val topLeftIndex = 0
    private val topRightIndex = 1
    private val bottomLeftIndex = 2
    private val bottomRightIndex = 3
    private val topEdgeIndex = 4
    private val sideEdgeIndex = 5
    private val borderWidth = 15

    private val headerHeight = 35
    private val digitWidth = 20

    /**
     * Set only by a scaled render; it stays null after unscaled renders or when saving fails.
     */
    var pictureUri: Uri? = null
        private set

    fun renderBoard(scaled: Boolean = false): Bitmap {
        val bitmapOpts = BitmapFactory.Options()
        // With inScaled off, the decoded sheets keep their pixel size regardless of screen
        // density, so the fixed crop offsets below land on the right tiles.
        bitmapOpts.inScaled = false
        val borderTiles = arrayOfNulls<Bitmap>(6)
        val bitmapTiles = arrayOfNulls<Bitmap>(6)
        val numberTiles = arrayOfNulls<Bitmap>(9)
        val buttonImages = arrayOfNulls<Bitmap>(4)
        val digitImages = arrayOfNulls<Bitmap>(10)


        for (i in 0..3){
            // Buttons sit 39 pixels apart after a 4-pixel margin, so button 2 is a 30 by 30 crop
            // starting at x = 82, y = 4.
            val cellStartX = i * 39 + 4
            val buttonBase = BitmapFactory.decodeResource(context.resources, R.drawable.refresh_button, bitmapOpts)
            buttonImages[i] = Bitmap.createBitmap(buttonBase,cellStartX,4,30,30)
        }

        for (i in 0..9) {

            val digitBase = BitmapFactory.decodeResource(context.resources, R.drawable.digitals, bitmapOpts);
            // Digits are spaced 19.5 pixels apart but cut 20 wide, so the start is rounded: digit
            // 1 starts at 20 and digit 3 at round(58.5) = 59.
            val digitX=  Math.round(i * (digitWidth-0.5)).toInt()

            digitImages[i] = Bitmap.createBitmap(digitBase, digitX, 0, digitWidth, headerHeight)
        }

        for (i in 0..8) {
            val cellStartX = i * cellSize
            val numbersBase = BitmapFactory.decodeResource(context.resources, R.drawable.numbers, bitmapOpts)
            numberTiles[i] = Bitmap.createBitmap(numbersBase, cellStartX, 0, cellSize,cellSize)
        }

        for (i in 0..3) {
            // The first four 15-pixel squares of the borders sheet are the corners, in the order
            // of the index constants.
            val cellStartX = i * borderWidth
            val borderBase = BitmapFactory.decodeResource(context.resources, R.drawable.borders, bitmapOpts)
            borderTiles[i] = Bitmap.createBitmap(borderBase, cellStartX, 0, borderWidth,borderWidth)
        }

        for (i in 0..5) {
            val cellStartX = i * cellSize
            val bgBase = BitmapFactory.decodeResource(context.resources, R.drawable.board_visuals, bitmapOpts)
            bitmapTiles[i] = Bitmap.createBitmap(bgBase, cellStartX, 0, cellSize,cellSize)
        }

        // The edge strips follow the corners at x = 60 (4 × 15): a 24 × 15 strip for the top and
        // bottom, then at x = 84 a 15 × 24 strip for the sides, each one cell long.
        borderTiles[topEdgeIndex] = Bitmap.createBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.borders, bitmapOpts),60,0,cellSize,borderWidth)
        borderTiles[sideEdgeIndex] = Bitmap.createBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.borders, bitmapOpts),60 + cellSize,0,borderWidth,cellSize)

        val transformationMatrix : Matrix

        val scaleModifier = if (scaled) 2 else 1
        val offsetFromHeader = if (displayedValue >= 0) headerHeight else 0

        // For a 9 × 9 board with a header, the unscaled size is 9×24 + 2×15 = 246 wide and 246 +
        // 35 = 281 high, and the scaled size is 492 × 562.
        val pictureBitmap = Bitmap.createBitmap(columns * cellSize * scaleModifier + borderWidth * 2 * scaleModifier, rows* cellSize * scaleModifier + borderWidth * 2 * scaleModifier + offsetFromHeader * scaleModifier, Bitmap.Config.ARGB_8888)
        val pictureCanvas = Canvas(pictureBitmap)

        if (scaled) {
            transformationMatrix = Matrix()
            transformationMatrix.setScale(scaleModifier.toFloat(), scaleModifier.toFloat())

            // Concatenating the scale onto the canvas lets every later draw call keep using
            // unscaled coordinates.
            pictureCanvas.concat(transformationMatrix)
        }

        val bgPaint = Paint()
        bgPaint.color = 0xffc0c0c0.toInt()
        bgPaint.style = Paint.Style.FILL
        pictureCanvas.drawPaint(bgPaint)



        // One side strip per row runs down each side, placed below the header offset and the top
        // border.
        for (i in 0 until rows) {
            pictureCanvas.drawBitmap(borderTiles[sideEdgeIndex]!!, 0f, (i * cellSize + borderWidth + offsetFromHeader).toFloat(), null)
            pictureCanvas.drawBitmap(borderTiles[sideEdgeIndex]!!, (borderWidth + columns * cellSize).toFloat(), (i * cellSize + borderWidth + offsetFromHeader).toFloat(), null)
        }

        for (i in 0 until columns) {
            pictureCanvas.drawBitmap(borderTiles[topEdgeIndex]!!, (i * cellSize + borderWidth).toFloat(), (offsetFromHeader).toFloat(), null)
            pictureCanvas.drawBitmap(borderTiles[topEdgeIndex]!!, (i * cellSize + borderWidth).toFloat(), (rows * cellSize + borderWidth + offsetFromHeader).toFloat(), null)
        }

        pictureCanvas.drawBitmap(borderTiles[topLeftIndex]!!, 0f, (offsetFromHeader).toFloat(), null)
        pictureCanvas.drawBitmap(borderTiles[bottomLeftIndex]!!, 0f, (rows * cellSize + borderWidth + offsetFromHeader).toFloat(), null)


        pictureCanvas.drawBitmap(borderTiles[topRightIndex]!!, (borderWidth + columns * cellSize).toFloat(), (offsetFromHeader).toFloat(), null)
        pictureCanvas.drawBitmap(borderTiles[bottomRightIndex]!!, (borderWidth + columns * cellSize).toFloat(), (rows * cellSize + borderWidth + offsetFromHeader).toFloat(), null)


        for (row in 0 until rows) {
            for (column in 0 until columns) {
                val index = (columns * row) + column
                // Cells are numbered row by row and two share a character: cell 5 reads
                // gameData[2] and, being odd, takes its low four bits, while even cells take the
                // bits above them via shr 4.
                val stripIndex = Math.floor(index / 2.0).toInt()
                val traversedData = if (index % 2 == 0) gameData[stripIndex].toInt().shr(4) else gameData[stripIndex].toInt() and 0x0F
                val b: Bitmap
                // Values 1 to 9 use number tiles 0 to 8. Values 10 and 12 share background tile 0,
                // 11 uses tile 1, and 13 to 15 use tiles 3 to 5. Zero and any other value fall
                // through to tile 2.
                if (1 > traversedData || 9 < traversedData) {
                    b = when (traversedData) {
                        10,12 -> bitmapTiles[0]
                        11 -> bitmapTiles[1]
                        13 -> bitmapTiles[3]
                        14 -> bitmapTiles[4]
                        15 -> bitmapTiles[5]
                        else -> bitmapTiles[2]
                    } ?: throw Exception("Out shit, this also?!")

                } else {
                    b = numberTiles[traversedData - 1] ?: throw Exception("Ou shit, out of range!")
                }

                pictureCanvas.drawBitmap(b, (column.toFloat() * cellSize + borderWidth), (row.toFloat() * cellSize + borderWidth + offsetFromHeader), null)
            }
        }

            // digit display in the header
        if(displayedValue >= 0){
            var modifiedDisplayedValue = displayedValue

            var digitsDrawn = 0

            // Digits are drawn right to left from the right edge, one per decimal place, until the
            // value is used up and at least three have been drawn, so 7 shows as 007 and 1234 as
            // four digits.
            do {
                val digitToDraw = modifiedDisplayedValue % 10
                modifiedDisplayedValue = Math.floor(modifiedDisplayedValue / 10.0).toInt()
                // For a 9-column board the first digit lands at 246 − 20 = 226 and the next at
                // 206.
                pictureCanvas.drawBitmap(digitImages[digitToDraw]!!, ((columns * cellSize).toFloat() + borderWidth * 2.0f - (digitWidth * ++digitsDrawn)), 0f, null)
            } while ((modifiedDisplayedValue > 0) || (digitsDrawn < 3))


                // The left counter is always drawn as two zero digits, at x = 0 and x = 20.
                pictureCanvas.drawBitmap(digitImages[0]!!, (0f), 0f, null)
                pictureCanvas.drawBitmap(digitImages[0]!!, (digitWidth).toFloat(), 0f, null)

                // Subtracting half the 30-pixel button width centres it: for 9 columns, 108 + 15 −
                // 15 = 108, spanning 108 to 138 in a 246-wide image.
                pictureCanvas.drawBitmap(buttonImages[2]!!,(columns * cellSize) / 2.0f +  borderWidth - 15f,2f,null)


        }

            if (scaled) {
                // Only scaled renders are saved, and only after all drawing, so the file holds the
                // finished image.
                pictureUri = saveBitmap(pictureBitmap)
            }
            return pictureBitmap

    }

    /**
     * Writes the bitmap as PNG under a fixed file name in the app cache, replacing any earlier
     * one. Returns its file Uri, or null when the file cannot be opened or when flushing or
     * closing fails.
     */
    fun saveBitmap(pictureBitmap: Bitmap): Uri? {
        val cachePath = context.cacheDir

        val newSharedImage = File(cachePath, "MinesweeperMyLastGame.png")

        var out: OutputStream

        try
        {
            out = FileOutputStream(newSharedImage)
        }
        catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }

        pictureBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)

        try
        {
            // The inner finally closes the stream even when flush throws, and that exception is
            // then caught below.
            try {
                out.flush()
            } finally {
                out.close()
            }
        }
        catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        return Uri.fromFile(newSharedImage)
    }
}
