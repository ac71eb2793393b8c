/*
 * A TextView that collapses to five lines and toggles open or shut when tapped. Each text change
 * posts a check that runs after layout. That check shows an expand-more drawable below the text
 * when the text spans more than five lines, then collapses the view to five. Taps then switch
 * between five lines with the drawable and no limit without it. The overridden setMaxLines records
 * each limit so the click handler can tell which state the view is in.
 */
package com.galvinor.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galvinor.youlikeclips.R;

public class ExpandableTextView extends TextView implements View.OnClickListener {

    /**
     * Mirrors the last value passed to setMaxLines; MAX_VALUE means expanded.
     */
    private int maxLines = Integer.MAX_VALUE;

    public ExpandableTextView(Context ctx) {
        super(ctx);
        setOnClickListener(this);
    }

    public ExpandableTextView(Context ctx, AttributeSet set) {
        super(ctx, set);
        setOnClickListener(this);
    }

    public ExpandableTextView(Context ctx, AttributeSet set, int defStyle) {
        super(ctx, set, defStyle);
        setOnClickListener(this);
    }

    public int getMyMaxLines() {
        return maxLines;
    }

    @Override
    public void onClick(View v) {
        if (getMyMaxLines() == Integer.MAX_VALUE) {
            setMaxLines(5);
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_expand_more_black_24dp);
        } else {
            setMaxLines(Integer.MAX_VALUE);
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text,
                                 int start,
                                 int before,
                                 int after) {
        // Posted so getLineCount is read after the new text has been laid out rather than from the
        // layout in place when the text changed.
        ExpandableTextView.this.post(new Runnable() {
            @Override
            public void run() {
                if (ExpandableTextView.this.getLineCount() > 5) {
                    ExpandableTextView.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_expand_more_black_24dp);
                } else {
                    ExpandableTextView.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                ExpandableTextView.this.setMaxLines(5);
            }
        });
    }

    @Override
    public void setMaxLines(int maxlines) {
        maxLines = maxlines;
        super.setMaxLines(maxlines);
    }
}
