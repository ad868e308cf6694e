/*
 * Vertical index bar that splits its height equally among the letters given to setIndexText.
 * onDraw places each letter in its own slot. onTouchEvent maps the touch height to a slot, shows
 * that letter in the TextView given to setTextView, and reports it to the listener. That TextView
 * must be set before the bar is touched while letters are present.
 */
package com.nornerix.app.antstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nornerix.app.antstore.R;

import java.util.ArrayList;

/**
 * 右侧字母索引条: 按住或滑过一个字母时回调, 并在中间显示该字母
 */
public class SideBar extends View {
    private ArrayList<String> letters = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.text_black));
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setIndexText(ArrayList<String> letters) {
        this.letters = letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Math.max guards against dividing by zero when the list is empty.
        float height = getHeight() / (float) Math.max(letters.size(), 1);
        for (int i = 0; i < letters.size(); i++) {
            // The baseline sits two thirds of the way down each slot. For example, a height of 260
            // with 26 letters gives slots of 10, so letter 0 is drawn at about 6.7.
            canvas.drawText(letters.get(i), getWidth() / 2f, height * (i + 1) - height / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            textDialog.setVisibility(View.GONE);
        } else {
            // A touch at y 125 on a height of 260 with 26 letters gives 12.5, which selects letter
            // 12. Touches above or below the bar clamp to the first or last letter.
            int index = Math.min(Math.max((int) (event.getY() / getHeight() * letters.size()), 0), letters.size() - 1);
            textDialog.setText(letters.get(index));
            textDialog.setVisibility(View.VISIBLE);
            if (listener != null) {
                // Called on every move event, so the same letter can be reported many times in a
                // row.
                listener.onTouchingLetterChanged(letters.get(index));
            }
        }
        // Returning true on every event keeps move events coming after the first press.
        return true;
    }
}
