/*
 * Builds a vertical index bar with one equal-height TextView per letter, from "@" through "A" to
 * "Z" and then "#". A touch picks a letter from the finger's vertical position and colours that
 * letter as chosen. A public flag stays false while a finger is down on the bar and turns true
 * again when the finger lifts or the touch is cancelled.
 */
package com.evtavan.toutiao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavan.toutiao.R;

/**
 * 订阅列表右侧的字母索引栏
 * 字母顺序与PinyinComparator一致:"@"在最前,"#"在最后
 */
public class SlideLinerLayout extends LinearLayout {

    /**
     * 手指触摸字母改变时的回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Child i of the layout shows LETTERS[i], so the order here is both the display order and the
     * lookup order used in setChoosed() and onTouchEvent().
     */
    private static final String[] LETTERS = {"@", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * 列表滚动时是否可以改变选中的字母,手指按在索引栏上时为false
     */
    public boolean mListViewScrollAble = true;

    private int mTextColorNormal;
    private int mTextColorChoosed;

    public SlideLinerLayout(Context context) {
        this(context, null);
    }

    public SlideLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTextColorNormal = getResources().getColor(R.color.tabDefColorText);
        mTextColorChoosed = getResources().getColor(R.color.tabSelectorColorText);
        float textSize = getResources().getDimension(R.dimen.alphabet_size);
        for (String letter : LETTERS) {
            TextView tv = new TextView(context);
            tv.setText(letter);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(mTextColorNormal);
            // A height of 0 with weight 1 gives every letter the same share of the bar's height.
            addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    /**
     * 选中字母s
     */
    public void setChoosed(String s) {
        // The match ignores case, so "a" chooses "A". A string not in LETTERS leaves every letter
        // in the normal colour.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) getChildAt(i);
            // Indexes LETTERS by child position, which assumes the children are exactly the
            // TextViews added in the constructor.
            tv.setTextColor(LETTERS[i].equalsIgnoreCase(s) ? mTextColorChoosed : mTextColorNormal);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mListViewScrollAble = false;
                // Maps the touch height to a slot. For example, with a height of 560 and y = 100,
                // 100 / 560 * 28 = 5.0, which chooses "E". A finger dragged below the bar gives 28
                // or more and is ignored.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                if (index >= 0 && index < LETTERS.length) {
                    setChoosed(LETTERS[index]);
                }
                // Returning true on DOWN keeps the MOVE, UP and CANCEL events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListViewScrollAble = true;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
