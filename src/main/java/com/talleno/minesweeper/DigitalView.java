/*
 * Shows one non-negative integer in a bitmap digital font, with digits cut from a sprite sheet and
 * scaled to the view height. The view is always five digit slots wide, and the number is clamped
 * to 0..maxNumber, where maxNumber depends on the screen width. The digits are aligned left, right
 * or centre within that width, and the number survives instance-state save and restore.
 */
package com.talleno.minesweeper;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;


/**
 * View that draws one number using digital font.
 */
public class DigitalView extends View {
    
    /**
     * Alignment 0, the default, draws digits from the left edge.
     */
    public static int ALIGN_RIGHT = 1;
    public static int ALIGN_CENTER = 2;
    Bitmap digitSheet = null;
    Bitmap[] digits;
    int number = 0;
    /**
     * loadAttributes overwrites this during construction, based on the screen width.
     */
    int maxNumber = 9999;
    int minDigits = 1;
    Paint digitPaint;
    int alignment = 0;
    float measuredHeight = 0;
    float measuredWidth = 0;
    float scale = 0; // will be calculated based on the actual height

    public DigitalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        digitPaint = new Paint();
        loadAttributes(context, attrs);
    }
    
    public void setMaxNumber(int number) {
        maxNumber = number;
    }
    
    public int getMaxNumber() {
        return maxNumber;
    }
    
    public void setNumber(int number) {
        // Values are clamped: −5 becomes 0, and 12345 becomes 9999 when the maximum is 9999.
        this.number = Math.min(maxNumber, Math.max(0, number));
        invalidate();
    }
    
    public int getNumber() {
        return number;
    }
    
    public void setMinDigits(int minimal) {
        // Zero or negative values are ignored.
        if (minimal > 0) {
            minDigits = minimal;
        }
    }
    
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }
    
    public void loadAttributes(Context context, AttributeSet attrs) {
        // XML attributes are read only when both arguments are present; the bitmap loading below
        // runs either way.
        if (attrs != null && context != null) {
        Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(
                attrs,
                R.styleable.DigitalView,
                0, 0);
        
        try {
            alignment = a.getInteger(R.styleable.DigitalView_digitAlignment, 0);
            minDigits = a.getInteger(R.styleable.DigitalView_minDigits, 1);
        } finally {
            a.recycle();
        }
        }

        digitPaint.setAntiAlias(true);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        digitSheet = BitmapFactory.decodeResource(getResources(), R.drawable.digitals, options);
        digits = new Bitmap[11];
        
        for (int i = 0; i < 10; i++) {
            // Digit i starts at round(19.5 * i) and is 20×35: digit 3 starts at round(58.5) = 59.
            // Only slots 0–9 of the 11 are filled.
            digits[i] = Bitmap.createBitmap(digitSheet, (int) Math.round(39d/2d * i), 0, 20, 35);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidthDp = metrics.widthPixels / metrics.density;
        
        // Screens narrower than 350 dp are limited to three digits. This replaces any value set
        // earlier by setMaxNumber.
        if (screenWidthDp < 350) {
        	maxNumber = 999;
        } else {
        	maxNumber = 9999;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredHeight = getMeasuredHeight();
        // Scale comes from the height over the 35 px digit height, and the width always fits five
        // 20 px digits: a height of 70 gives scale 2 and width 200.
        scale = measuredHeight / 35;
        measuredWidth = scale * 5 * 20;

        setMeasuredDimension((int) measuredWidth, (int) measuredHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (digitSheet == null) {
            return;
        }
        
        int digitPos = 0;
        int workNumber = number;
        // Digit count, but at least minDigits: 42 with minDigits 3 draws "042". For 0, log10 is
        // −Infinity, so the cast gives a negative count and minDigits alone decides.
        int columns = Math.max(minDigits, (int) Math.log10(workNumber) + 1);
        int offset = 0;
        int measuredWidth = (int) (columns * scale * 20);
        if (alignment == ALIGN_RIGHT) {
            offset = getWidth() - measuredWidth;
        } else if (alignment == ALIGN_CENTER) {
            offset = getWidth() / 2 - measuredWidth / 2;
        }
        while (digitPos < columns) {
            // Digits come out least significant first and fill columns right to left; the extra
            // leading columns get 0.
            int digit = workNumber % 10;
            workNumber /= 10;
            Rect source = new Rect(0, 0, 20, 35);
            int col = columns - digitPos;
            Rect destination = new Rect(offset + (int) ((col - 1) * 20 * scale), 0, offset + (int) (col * 20 * scale), getHeight());
            canvas.drawBitmap(digits[digit], source, destination, digitPaint);
            digitPos++;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        // The number is stored next to the superclass state and read back before that state is
        // passed on.
        bundle.putInt("stuff", number);
        return bundle;
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            number = bundle.getInt("stuff");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

}
