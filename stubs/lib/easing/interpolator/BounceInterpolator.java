// Stand-in for the easing.interpolator library's BounceInterpolator: Penner's bounce curve.
package easing.interpolator;

import android.view.animation.Interpolator;

/** Bounces (OUT: at the end, like a dropped ball); f(0)=0, f(1)=1. */
public class BounceInterpolator implements Interpolator {

	private final EasingType.Type type;

	public BounceInterpolator(EasingType.Type type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float t) {
		if (t <= 0)
			return 0;
		if (t >= 1)
			return 1;
		switch (type) {
		case IN:
			return in(t);
		case INOUT:
			return t < 0.5f ? in(t * 2) / 2 : out(t * 2 - 1) / 2 + 0.5f;
		default:
			return out(t);
		}
	}

	private static float in(float t) {
		return 1 - out(1 - t);
	}

	private static float out(float t) {
		if (t < 1 / 2.75f)
			return 7.5625f * t * t;
		if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + 0.75f;
		}
		if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + 0.9375f;
		}
		t -= 2.625f / 2.75f;
		return 7.5625f * t * t + 0.984375f;
	}
}
