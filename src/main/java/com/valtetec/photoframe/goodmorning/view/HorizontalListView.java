/*
 * Inflates every adapter item at once into a single horizontal LinearLayout inside the scroll
 * view, with no recycling. Taps on the items are forwarded to an AdapterView-style item click
 * listener.
 */
package com.valtetec.photoframe.goodmorning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * One horizontally scrolling row holding every item of its adapter. A tap on item N calls the
 * item click listener with position N.
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout row;
    private AdapterView.OnItemClickListener onItemClickListener;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // HorizontalScrollView takes one direct child, so every item goes into this row.
        row = new LinearLayout(context);
        addView(row);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Can be set before or after setAdapter, because each item's click handler reads the field
        // at tap time.
        onItemClickListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        // Removes all old items, so each call rebuilds the row from scratch.
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so the adapter inflates a fresh view for every item.
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // The parent is passed as null and the id equals the position, since no
                        // AdapterView exists here.
                        onItemClickListener.onItemClick(null, view, position, position);
                    }
                }
            });
            row.addView(item);
        }
    }
}
