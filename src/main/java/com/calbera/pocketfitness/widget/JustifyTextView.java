/*
 * Draws a text view's content itself, stretching each wrapped line to the full view width, while
 * lines that end a paragraph and the last line keep their natural spacing. onDraw walks the
 * framework layout's lines and advances the shared baseline field lineY. drawJustifiedLine reads
 * lineY for every glyph it places, so that method only works inside onDraw's loop. When maxLines
 * is set and ellipsizing is at the end, the last line is cut to what fits and ends in "...".
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class JustifyTextView extends AppCompatTextView {
    /**
     * Relative y position of text when justified.
     */
    private int lineY;
    /**
     * View width supplied with getMeasuredWidth.
     */
    private int viewWidth;
    /**
     * Stays 0 until setMaxLines is called, and the ellipsis branch in onDraw treats 0 as no limit.
     */
    private int maxLines;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint sourcePaint = getPaint();
        sourcePaint.setColor(getCurrentTextColor());
        sourcePaint.drawableState = getDrawableState();
        // Cached because drawJustifiedLine spreads the gap between this width and the line's
        // measured width.
        viewWidth = getMeasuredWidth();
        String text = getText().toString();
        lineY = 0;

        // The first baseline sits one text size below the top rather than at the layout's own
        // baseline.
        lineY += getTextSize();

        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        // Draw everything
        Paint.FontMetrics fm = sourcePaint.getFontMetrics();
        int textHeight = (int) (Math.ceil(fm.descent - fm.ascent));
        // This is the advance per line: the ascent-to-descent height scaled by the spacing
        // multiplier, plus the spacing add. For example, a 40 px height with multiplier 1.2 and
        // add 4 gives 52.
        textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());
        int lineStart;
        int lineEnd;
        String line;
        float width;
        for (int i = 0; i < layout.getLineCount(); i++) {
            lineStart = layout.getLineStart(i);
            lineEnd = layout.getLineEnd(i);
            width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            line = text.substring(lineStart, lineEnd);
            // every line but the last
            if (i < layout.getLineCount() - 1) {
                // A wrapped line has no trailing newline and is justified; a line that ends a
                // paragraph, or an empty one, is drawn as is.
                if (endsWithoutNewline(line)) {
                    drawJustifiedLine(canvas, lineStart, line, width);
                } else {
                    canvas.drawText(line, 0, lineY, sourcePaint);
                }
            } else {
                // last line with end ellipsis
                if (maxLines != 0 && maxLines == layout.getLineCount() && getEllipsize() == TextUtils.TruncateAt.END) {
                    if (line.length() > measureFittingChars(text, lineStart)) {
                        String str = text.substring(lineStart, measureFittingChars(text, lineStart));
                        // Drops the last two characters of the fitting text to make room for the
                        // three dots.
                        line = str.substring(0, str.length() - 2) + "...";
                    }
                }
                canvas.drawText(line, 0, lineY, sourcePaint);
            }
            lineY += textHeight;
        }
    }

    /**
     * Grows an end index from 1 while the text from startPosition measures under the view width,
     * then steps back one if it overflows. onDraw uses the result as an end index into text.
     */
    private int measureFittingChars(String text, int startPosition) {
        int length = 1;
        float dest = 0;
        while (dest < getMeasuredWidth() && text.length() > length) {
            dest = StaticLayout.getDesiredWidth(text, startPosition, length, getPaint());
            length++;
        }
        dest = StaticLayout.getDesiredWidth(text, startPosition, length, getPaint());
        if (dest > getMeasuredWidth()) {
            length = length - 1;
        }
        return length;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    private void drawJustifiedLine(Canvas canvas, int lineStart, String line, float textWidth) {
        float startX = 0;
        // An indent of two ASCII spaces is drawn as one run and kept out of the
        // character-by-character spreading below.
        if (isIndented(lineStart, line)){
            canvas.drawText("  ", startX, lineY, getPaint());
            startX += StaticLayout.getDesiredWidth("  ", getPaint());
            // skip the leading spaces
            line = line.substring(2);
        }
        int extra = line.length() - 1;
        int j = 0;
        String character;
        float currentWidth;
        /**
         * In accordance with the Chinese typography, the two spaces when a new paragraph are opened will be written.
         */
        if (line.length() > 2 && line.charAt(0) == '　' && line.charAt(1) == '　') {
            character = line.substring(0, 2);
            currentWidth = StaticLayout.getDesiredWidth(character, getPaint());
            canvas.drawText(character, startX, lineY, getPaint());
            startX += currentWidth;
            j = 2;
        }

        // The gaps between characters share the free width equally. For example, a 300 px view, a
        // 280 px line and 11 characters give 20 / 10 = 2 px after each character.
        float justify = (viewWidth - textWidth) / extra;
        for (; j < line.length(); j++) {
            character = String.valueOf(line.charAt(j));
            currentWidth = StaticLayout.getDesiredWidth(character, getPaint());
            canvas.drawText(character, startX, lineY, getPaint());
            startX += (currentWidth + justify);
        }

    }

    /**
     * Requires more than three characters, so substring(2) in drawJustifiedLine leaves text to draw.
     */
    private boolean isIndented(int lineStart, String line) {
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    private boolean endsWithoutNewline(String line) {
        return line != null &&
                line.length() != 0 && line.charAt(line.length() - 1) != '\n';
    }
}
