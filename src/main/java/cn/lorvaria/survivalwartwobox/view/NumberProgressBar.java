/*
 * Draws a horizontal progress indicator in which an "NN%" label slides across the padded width. A
 * thicker bar in the reached colour runs before the label and a thinner bar in the unreached
 * colour runs after it. setProgress clamps and stores the value and asks for a redraw. onDraw
 * derives every position from that value and the current size, and onMeasure sizes the height to
 * the taller of the text and the bars.
 */
package cn.lorvaria.survivalwartwobox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Progress bar drawn as a reached bar, the "NN%" text and an unreached bar.
 */
public class NumberProgressBar extends View {

	/**
	 * Progress is a percentage, and setProgress keeps it within 0..MAX.
	 */
	private static final int MAX = 100;

	private int progress = 0;

	private int reachedBarColor = Color.rgb(66, 145, 241);
	private int unreachedBarColor = Color.rgb(204, 204, 204);
	private int textColor = Color.rgb(66, 145, 241);
	private float textSize;
	private float reachedBarHeight;
	private float unreachedBarHeight;
	private float textOffset;

	private Paint reachedBarPaint;
	private Paint unreachedBarPaint;
	private Paint textPaint;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Text size and bar sizes are converted from sp and dp to pixels once here, using the
		// current display density.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
		reachedBarHeight = dp2px(1.5f);
		unreachedBarHeight = dp2px(1.0f);
		textOffset = dp2px(3.0f);

		reachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		reachedBarPaint.setColor(reachedBarColor);
		unreachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unreachedBarPaint.setColor(unreachedBarColor);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	public void setProgress(int progress) {
		// Out-of-range values are clamped; 130 becomes 100 and -5 becomes 0.
		if (progress < 0) {
			progress = 0;
		} else if (progress > MAX) {
			progress = MAX;
		}
		this.progress = progress;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The natural height is the text's line height or the thicker bar, whichever is larger,
		// plus the vertical padding.
		int height = getPaddingTop() + getPaddingBottom()
				+ (int) Math.max(textPaint.descent() - textPaint.ascent(), Math.max(reachedBarHeight, unreachedBarHeight));
		// EXACTLY replaces the natural height and AT_MOST caps it, while UNSPECIFIED keeps it;
		// width always takes the spec's size.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2.0f;

		// The label's left edge moves over the width left after the label itself, so at 100 the
		// label ends at right; with width 200, label 30 and progress 50 this gives 0 + 170 * 50 /
		// 100 = 85.
		float textStart = left + (right - left - textWidth) * progress / MAX;
		// The reached bar stops textOffset before the label; it is skipped at 0 or when that gap
		// leaves no room after left.
		float reachedEnd = textStart - textOffset;
		if (progress > 0 && reachedEnd > left) {
			canvas.drawRect(left, centerY - reachedBarHeight / 2.0f, reachedEnd, centerY + reachedBarHeight / 2.0f,
					reachedBarPaint);
		}

		// Ascent is negative, so subtracting half of (descent + ascent) puts the text's vertical
		// centre on centerY.
		float textBaseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2.0f;
		canvas.drawText(text, textStart, textBaseline, textPaint);

		// The unreached bar starts textOffset after the label and is skipped when the label
		// reaches the right edge.
		float unreachedStart = textStart + textWidth + textOffset;
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - unreachedBarHeight / 2.0f, right,
					centerY + unreachedBarHeight / 2.0f, unreachedBarPaint);
		}
	}

	private float dp2px(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
