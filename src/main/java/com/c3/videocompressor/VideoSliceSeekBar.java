/*
 * Keeps two thumb positions in progress units from 0 to maxValue, turns touches into thumb moves,
 * and draws the track, the selected range, both thumbs and an optional playing mark. Progress maps
 * linearly onto the view width, less one thumb radius at each end, through toX and toProgress.
 * Each thumb change goes through setLeftProgress or setRightProgress, which report both values to
 * the listener and redraw. Touches are swallowed while the bar is blocked or maxValue is still 0,
 * so maxValue must be set before drags can move anything.
 */
package com.c3.videocompressor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs over 0..maxValue that select a slice of the video, and a status mark
 * at the playing position while the video plays.
 */
public class VideoSliceSeekBar extends View {

	/**
	 * Values of selectedThumb; NONE means no gesture is dragging a thumb.
	 */
	private static final int NONE = 0, LEFT = 1, RIGHT = 2;

	/**
	 * progressMinDiff is the least gap kept between the thumbs while dragging; the setters
	 * themselves apply no bounds.
	 */
	private int maxValue, leftProgress, rightProgress, progressMinDiff;
	private int videoProgress;
	/**
	 * blocked makes touches do nothing; isVideoStatusDisplay turns the playing mark on.
	 */
	private boolean blocked, isVideoStatusDisplay;
	private int selectedThumb = NONE;
	private SeekBarChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Thumb radius in pixels (10 dp), also used as the inset at each end of the track. For
	 * example, density 1 gives 10 px.
	 */
	private final float thumbRadius = 10 * getResources().getDisplayMetrics().density;

	public interface SeekBarChangeListener {
		void SeekBarValueChanged(int leftThumb, int rightThumb);
	}

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSeekBarChangeListener(SeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public void setProgressMinDiff(int progressMinDiff) {
		this.progressMinDiff = progressMinDiff;
	}

	/**
	 * Reports to the listener even when the value is set from code, not only on a drag.
	 */
	public void setLeftProgress(int leftProgress) {
		this.leftProgress = leftProgress;
		notifyChange();
	}

	public void setRightProgress(int rightProgress) {
		this.rightProgress = rightProgress;
		notifyChange();
	}

	public int getLeftProgress() {
		return leftProgress;
	}

	public int getRightProgress() {
		return rightProgress;
	}

	public void setSliceBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	/**
	 * Moves the playing mark to the given progress and keeps it shown until removeVideoStatusThumb
	 * is called.
	 */
	public void videoPlayingProgress(int progress) {
		videoProgress = progress;
		isVideoStatusDisplay = true;
		invalidate();
	}

	public void removeVideoStatusThumb() {
		isVideoStatusDisplay = false;
		invalidate();
	}

	private void notifyChange() {
		if (listener != null) {
			listener.SeekBarValueChanged(leftProgress, rightProgress);
		}
		invalidate();
	}

	/**
	 * Linear map from progress to x. Example: width 320, radius 10 and maxValue 30000 give a 300
	 * px span, so 12000 maps to 10 + 300*12000/30000 = 130. A zero maxValue puts every value at
	 * the left end instead of dividing by zero.
	 */
	private float toX(int progress) {
		float width = getWidth() - 2 * thumbRadius;
		return thumbRadius + (maxValue == 0 ? 0 : width * progress / maxValue);
	}

	/**
	 * Inverse of toX, rounded. Example: x 130 on a 320 px bar with maxValue 30000 gives
	 * (130-10)*30000/300 = 12000. Touches in the margins can give values below 0 or above
	 * maxValue, so callers clamp. A view no wider than two radii gives 0.
	 */
	private int toProgress(float x) {
		float width = getWidth() - 2 * thumbRadius;
		return width <= 0 ? 0 : Math.round((x - thumbRadius) * maxValue / width);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Still returns true, so the gesture stays with this view.
		if (blocked || maxValue == 0) {
			return true;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// On down, the thumb nearer to x is picked; on a tie, such as both thumbs at one spot,
			// the left thumb wins.
			selectedThumb = Math.abs(x - toX(leftProgress)) <= Math.abs(x
					- toX(rightProgress)) ? LEFT : RIGHT;
			break;
		case MotionEvent.ACTION_MOVE:
			int progress = toProgress(x);
			if (selectedThumb == LEFT) {
				// The left thumb is clamped to 0 and to progressMinDiff below the right thumb.
				// Example: with max 30000, right at 12000 and a gap of 3000, a drag to x 310 gives
				// 30000, clamped to 9000.
				setLeftProgress(Math.max(0,
						Math.min(progress, rightProgress - progressMinDiff)));
			} else if (selectedThumb == RIGHT) {
				// The right thumb is clamped to maxValue and to progressMinDiff above the left
				// thumb.
				setRightProgress(Math.min(maxValue,
						Math.max(progress, leftProgress + progressMinDiff)));
			}
			break;
		// Up, cancel and any other action end the drag, so further moves change nothing until the
		// next down.
		default:
			selectedThumb = NONE;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn back to front: grey track, blue selected range, both thumbs, then the red playing
		// mark over the full height.
		float y = getHeight() / 2f;
		paint.setColor(0xFFBDBDBD);
		canvas.drawRect(thumbRadius, y - 2, getWidth() - thumbRadius, y + 2, paint);
		paint.setColor(0xFF64B5F6);
		canvas.drawRect(toX(leftProgress), y - 6, toX(rightProgress), y + 6, paint);
		paint.setColor(0xFF1565C0);
		canvas.drawCircle(toX(leftProgress), y, thumbRadius, paint);
		canvas.drawCircle(toX(rightProgress), y, thumbRadius, paint);
		if (isVideoStatusDisplay) {
			paint.setColor(0xFFE53935);
			canvas.drawRect(toX(videoProgress) - 2, 0, toX(videoProgress) + 2, getHeight(), paint);
		}
	}
}
