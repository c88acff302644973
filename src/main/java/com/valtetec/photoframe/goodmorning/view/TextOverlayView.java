package com.valtetec.photoframe.goodmorning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valtetec.photoframe.goodmorning.R;
import com.valtetec.photoframe.goodmorning.util.TextWidth;

/**
 * A line of text for the frame. Its size follows util/TextWidth, so the whole text fits the
 * view's width; in edit mode a frame shows around it.
 */
public class TextOverlayView extends TextView {

    public TextOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setInEdit(true);
    }

    public void setInEdit(boolean inEdit) {
        setBackgroundResource(inEdit ? R.drawable.text_frame : 0);
    }

    private void fitText(CharSequence text) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0) {
            // TextWidth counts text in ems, so the size that fills the width is the width over it.
            float maxSize = 48 * getResources().getDisplayMetrics().density;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(maxSize, width / (float) Math.max(1, TextWidth.calculateTextWidth(text))));
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(text);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(getText());
    }
}
