/*
 * Wraps one classic unit in this frame. setupClassicUnit replaces any earlier unit, hands the new
 * one the stories listener held at that moment, and adds it at full width and its own height.
 */
package com.cyratra.android.stories;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyratra.android.TBLClassicUnit;
import com.cyratra.android.listeners.TBLStoriesListener;

/**
 * A stories view. It shows the classic unit its page built for it, which fetches through the page.
 */
public class TBLStoriesUnit extends FrameLayout {
    private TBLStoriesListener mTBLStoriesListener;
    private TBLClassicUnit mClassicUnit;

    public TBLStoriesUnit(Context context, TBLStoriesListener tblStoriesListener) {
        super(context);
        mTBLStoriesListener = tblStoriesListener;
    }

    public void setTBLStoriesListener(TBLStoriesListener tblStoriesListener) {
        mTBLStoriesListener = tblStoriesListener;
    }

    public void setupClassicUnit(TBLClassicUnit classicUnit) {
        if (mClassicUnit != null) {
            removeView(mClassicUnit);
        }
        mClassicUnit = classicUnit;
        // The listener is handed over only here, so a listener set later with
        // setTBLStoriesListener reaches the next unit set up, not this one.
        classicUnit.setTBLClassicListener(mTBLStoriesListener);
        addView(classicUnit, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
