/*
 * Shows up to two lines, a large and a small one, each with its own pixel size and color applied
 * as spans, in a TextView sized from design units scaled by Globe's landscape factors. The
 * constructor scales w and h once through scaleFactory with the given scaleType, so Globe must
 * already hold the real factors; later changes to Globe do not resize an existing view. Each
 * setter stores its part and rebuilds the whole text.
 */
package com.tordedex.cloud.platform.MyUIView;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 两行文字(大字一行，小字一行)，尺寸和字号按 Globe 比例换算成像素
 */
public class WrapContentTextView extends TextView {
    private int scaleType = 3;
    private float width = 0;
    private float height = 0;
    private String bigText = "";
    private int bigSize = 0;
    private int bigColor = 0;
    private String smillText = "";
    private int smillSize = 0;
    private int smillColor = 0;

    public WrapContentTextView(Context context, int w, int h, int scaleType) {
        super(context);
        this.scaleType = scaleType;
        // Width is scaled as x and height as y; with scaleType 3 and landscapeScaleWidht 0.5, w
        // 400 becomes 200.
        width = scaleFactory(w, true);
        height = scaleFactory(h, false);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setWrapContent(true);
    }

    /**
     * true 大小随文字(宽不超过 w)，false 固定为 w*h
     */
    public void setWrapContent(boolean isWrap) {
        if (isWrap) {
            setMinWidth(0);
            setMinHeight(0);
            setMaxWidth((int) width);
            // Height is left unbounded so the second line is not clipped; only the width is
            // capped.
            setMaxHeight(Integer.MAX_VALUE);
        } else {
            // TextView's setWidth and setHeight set both minimum and maximum, which overrides the
            // limits left by a wrap call.
            setWidth((int) width);
            setHeight((int) height);
        }
    }

    public void setBigTextSize(String text, int size, int color) {
        bigText = text;
        bigSize = size;
        bigColor = color;
        refresh();
    }

    public void setSmillTextSize(String text, int size, int color) {
        smillText = text;
        smillSize = size;
        smillColor = color;
        refresh();
    }

    private void refresh() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        append(builder, bigText, bigSize, bigColor);
        // The small line is added only when non-empty, and the newline only when the big text
        // added characters, so either line alone shows without a blank line.
        if (!smillText.equals("")) {
            if (builder.length() > 0) builder.append("\n");
            append(builder, smillText, smillSize, smillColor);
        }
        setText(builder);
    }

    private void append(SpannableStringBuilder builder, String text, int size, int color) {
        int start = builder.length();
        builder.append(text);
        // Font size goes through the y factor (isX false) and AbsoluteSizeSpan takes pixels; size
        // 40 with landscapeScaleHeight 0.75 in scaleType 3 gives 30 px.
        builder.setSpan(new AbsoluteSizeSpan((int) scaleFactory(size, false)), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 同 MyScrollView (横屏)：3 x按宽y按高，1 都按宽，2 都按高，4 只缩放x，5 只缩放y
     */
    private float scaleFactory(float posxy, boolean isX) {
        // Any scaleType other than 1 to 5 falls through and returns posxy unscaled.
        switch (scaleType) {
            case 3:
                return isX ? posxy * Globe.landscapeScaleWidht : posxy * Globe.landscapeScaleHeight;
            case 1:
                return posxy * Globe.landscapeScaleWidht;
            case 2:
                return posxy * Globe.landscapeScaleHeight;
            case 4:
                return isX ? posxy * Globe.landscapeScaleWidht : posxy;
            case 5:
                return isX ? posxy : posxy * Globe.landscapeScaleHeight;
        }
        return posxy;
    }
}
