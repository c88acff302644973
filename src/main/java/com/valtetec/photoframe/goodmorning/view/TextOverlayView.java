/*
 * A TextView whose text size is worked out again in every measure pass from the available width
 * and TextWidth's count, capped at 48 dp. Its background switches a frame drawable on and off. A
 * text change requests a new layout, so both the size and the height follow the text.
 */
package com.valtetec.photoframe.goodmorning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valtetec.photoframe.goodmorning.R;
import com.valtetec.photoframe.goodmorning.util.TextWidth;

/**
 * Text for the frame. Its size follows util/TextWidth, so the whole text fits the
 * view's width; in edit mode a frame shows around it.
 */
public class TextOverlayView extends TextView {

    public TextOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts framed; the frame shows until setInEdit(false) is called.
        setInEdit(true);
    }

    public void setInEdit(boolean inEdit) {
        // Resource 0 removes the background entirely.
        setBackgroundResource(inEdit ? R.drawable.text_frame : 0);
    }

    /** Sizes the text before each measure, so the height follows it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content width left after padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (width > 0) {
            // TextWidth counts text in ems, so the size that fills the width is the width over it.
            float maxSize = 48 * getResources().getDisplayMetrics().density;
            // On xhdpi the cap is 96 px. A 600 px width over a count of 10 gives 60 px, which is
            // below the cap. A count of 0 is treated as 1.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(maxSize, width / (float) Math.max(1, TextWidth.calculateTextWidth(getText()))));
        }
        // The size is set before super measures, so the measured height comes from the new size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The new layout runs onMeasure again, which resizes the text for its new content.
        requestLayout();
    }
}
