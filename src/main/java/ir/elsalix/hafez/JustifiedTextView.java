package ir.elsalix.hafez;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws its text justified, right to left: the text is wrapped to the view's width, every line
 * but the last of a paragraph is spread over the whole width, and the height is measured from the
 * lines, so the whole text shows inside a scrolling layout.
 */
public class JustifiedTextView extends View {

	private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Each entry holds the words of one drawn line; the first word is drawn rightmost. lastLines
	 * holds the matching flag at the same index.
	 */
	private final ArrayList<String[]> lines = new ArrayList<String[]>();
	/** For each line, whether it ends its paragraph, and so is not spread. */
	private final ArrayList<Boolean> lastLines = new ArrayList<Boolean>();
	private String text = "";
	private int lineSpacing;

	public JustifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}

	public void setText(String text) {
		this.text = text;
		// The view draws the words itself, so the content description carries the text. AppTest
		// reads it back from here.
		setContentDescription(text);
		requestLayout();
		invalidate();
	}

	public void setTextSize(int unit, float size) {
		paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
		// Wrapping and line height depend on the paint, so the view must be measured again.
		requestLayout();
		invalidate();
	}

	public void setLineSpacing(int spacing) {
		lineSpacing = spacing;
		requestLayout();
		invalidate();
	}

	public void setTypeFace(Typeface typeface) {
		paint.setTypeface(typeface);
		requestLayout();
		invalidate();
	}

	private int lineHeight() {
		// The font spacing is rounded up, then the extra spacing is added: 18.2 px with spacing 4
		// gives 23.
		return (int) Math.ceil(paint.getFontSpacing()) + lineSpacing;
	}

	private void wrap(int width) {
		lines.clear();
		lastLines.clear();
		// split drops trailing empty strings, so blank lines at the end vanish while inner ones
		// stay as empty lines. An empty text still gives one line.
		for (String paragraph : text.split("\n")) {
			ArrayList<String> line = new ArrayList<String>();
			float used = 0;
			// trim and " +" make a run of spaces one gap. Without trim, a leading space would give
			// an empty first word.
			for (String word : paragraph.trim().split(" +")) {
				float w = paint.measureText(word);
				float space = line.isEmpty() ? 0 : paint.measureText(" ");
				// A word breaks to a new line only after another word, so a word wider than the
				// width stands alone and overflows. A width of 0 or less wraps nothing.
				if (!line.isEmpty() && width > 0 && used + space + w > width) {
					lines.add(line.toArray(new String[0]));
					lastLines.add(false);
					line.clear();
					used = 0;
					// The word now opens the new line and takes no space before it.
					space = 0;
				}
				line.add(word);
				used += space + w;
			}
			lines.add(line.toArray(new String[0]));
			lastLines.add(true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Wraps to the spec's width in any mode, after taking off the padding.
		wrap(width - getPaddingLeft() - getPaddingRight());
		// E.g. 3 lines of 23 px with 8 px padding above and below give 85.
		int height = lines.size() * lineHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// ascent is negative, so the first baseline sits one ascent below the top padding.
		float y = getPaddingTop() - paint.ascent();
		for (int i = 0; i < lines.size(); i++) {
			String[] words = lines.get(i);
			float total = 0;
			for (String word : words)
				total += paint.measureText(word);
			float gap = paint.measureText(" ");
			// Only a line that is not last in its paragraph and has two or more words is spread.
			// At 300 px wide, with words of 260 px and 5 words, each gap is 10 px. Other lines
			// keep one space and end short on the left.
			if (!lastLines.get(i) && words.length > 1)
				gap = (width - total) / (words.length - 1);
			// The first word stands at the right edge, the next ones to its left.
			float x = getWidth() - getPaddingRight();
			for (String word : words) {
				x -= paint.measureText(word);
				canvas.drawText(word, x, y, paint);
				x -= gap;
			}
			y += lineHeight();
		}
	}
}
