/*
 * Wraps SeekBar so that long values can be set and progress changes reach a listener with one
 * method.
 */
package com.jalnoren.plugin.videool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over long values (milliseconds) that tells whether a change came from the user.
 */
public class BBSeekBar extends SeekBar {
    /**
     * Null until set, and then progress changes are dropped.
     */
    private OnSeekBarChangeListener listener;

    public BBSeekBar(Context context) {
        this(context, null);
    }

    public BBSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform listener is set once, in the constructor, and forwards only progress
        // changes; touch start and stop are not passed on.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * The parameter is the nested interface below, so this adds an overload and does not replace
     * the platform method, which the bridge above uses.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Narrowed to int by a cast, so callers keep the value within int range.
     */
    public void setProgress(long progress) {
        setProgress((int) progress);
    }

    public void setMaxProgress(long max) {
        setMax((int) max);
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress, boolean isFromUser);
    }
}
