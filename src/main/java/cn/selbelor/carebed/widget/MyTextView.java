package cn.selbelor.carebed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One-line notice that scrolls its text from right to left, over and over.
 */
public class MyTextView extends AppCompatTextView implements Runnable {

    private float textLength;
    private float viewWidth;
    private float step;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures the text and the view (the screen width until the view is laid out). */
    public void init(WindowManager windowManager) {
        setSingleLine(true);
        textLength = getPaint().measureText(getText().toString());
        viewWidth = getWidth() > 0 ? getWidth() : windowManager.getDefaultDisplay().getWidth();
        // Starting at minus the view width puts the text just past the right edge.
        step = -viewWidth;
    }

    public void startScroll() {
        // Removing the callback first keeps repeated calls from running two loops.
        removeCallbacks(this);
        post(this);
    }

    @Override
    public void run() {
        scrollTo((int) step, 0);
        // Moves 2 px every 20 ms, about 100 px a second; a 1080 px view with 500 px of text takes
        // about 16 s per pass.
        step += 2;
        if (step > textLength) step = -viewWidth;
        postDelayed(this, 20);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop once the view leaves the window.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
