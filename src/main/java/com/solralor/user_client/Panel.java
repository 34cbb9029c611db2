package com.solralor.user_client;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * A sliding panel: a tap on its handle (child panelHandle) slides its content (child panelContent)
 * in from the edge named by the position attribute, or back out, and tells the listener when the
 * slide has ended.
 */
public class Panel extends LinearLayout {
	/**
	 * Values of the position attribute. Any other value counts as horizontal and slides from the
	 * right.
	 */
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int LEFT = 2;

	private int position;
	private int duration;
	private Drawable openedHandle;
	private Drawable closedHandle;
	private View handle;
	private View content;
	private OnPanelListener panelListener;
	private Interpolator interpolator;
	private ValueAnimator animator;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		// 750 ms when the layout gives no animationDuration.
		duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		position = a.getInteger(R.styleable.Panel_position, TOP);
		openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
		setOrientation(isVertical() ? VERTICAL : HORIZONTAL);
	}

	private boolean isVertical() {
		return position == TOP || position == BOTTOM;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(R.id.panelHandle);
		content = findViewById(R.id.panelContent);
		// Both children are re-added in an order set by position, whatever their order in the
		// layout.
		removeView(handle);
		removeView(content);
		// The content lies on the side of the edge the panel slides from, the handle beyond it.
		if (position == TOP || position == LEFT) {
			addView(content);
			addView(handle);
		} else {
			addView(handle);
			addView(content);
		}
		// The panel starts closed, which matches the closed handle drawable set next.
		content.setVisibility(GONE);
		handle.setBackgroundDrawable(closedHandle);
		handle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
	}

	private void toggle() {
		// Taps during a slide are ignored, so a slide never reverses midway.
		if (animator != null && animator.isRunning()) {
			return;
		}
		// The direction follows the content's visibility, which changes only when a slide ends.
		final boolean opening = content.getVisibility() != VISIBLE;
		// The content must also be visible while closing, or it would vanish before it slides out.
		content.setVisibility(VISIBLE);
		animator = opening ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animated value is the share shown: it runs 0 to 1 when opening and 1 to 0
				// when closing.
				slide((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Puts the panel back at zero offset whichever way it slid. A closed panel then
				// hides its content with GONE.
				slide(1f);
				if (!opening) {
					content.setVisibility(GONE);
				}
				handle.setBackgroundDrawable(opening ? openedHandle : closedHandle);
				if (panelListener != null) {
					if (opening) {
						panelListener.onPanelOpened(Panel.this);
					} else {
						panelListener.onPanelClosed(Panel.this);
					}
				}
			}
		});
		animator.start();
	}

	/**
	 * Moves the panel so that the given share of its content shows; the handle keeps its place
	 * while the content is hidden.
	 */
	private void slide(float shown) {
		// With shown 0.25 and no interpolator, hidden is 0.75, so a TOP panel with 200 px of
		// content moves by -150 px.
		float hidden = (1f - (interpolator == null ? shown : interpolator.getInterpolation(shown)));
		// Top and left panels move up or left to hide; the others move down or right.
		int sign = (position == TOP || position == LEFT) ? -1 : 1;
		if (isVertical()) {
			// The offset scales with the content's current size, measured on every frame.
			setTranslationY(sign * hidden * content.getHeight());
		} else {
			setTranslationX(sign * hidden * content.getWidth());
		}
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		panelListener = onPanelListener;
	}

	public void setInterpolator(Interpolator i) {
		interpolator = i;
	}

	public static interface OnPanelListener {
		public void onPanelClosed(Panel panel);

		public void onPanelOpened(Panel panel);
	}
}
