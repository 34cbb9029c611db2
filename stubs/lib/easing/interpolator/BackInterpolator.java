// Stand-in for the easing.interpolator library's BackInterpolator: Penner's back curve.
package easing.interpolator;

import android.view.animation.Interpolator;

/** Pulls back before moving (IN) or overshoots then settles (OUT); f(0)=0, f(1)=1. */
public class BackInterpolator implements Interpolator {

	private final EasingType.Type type;
	private final float overshoot;

	/** @param overshoot how far past the ends it goes; 1.70158 is the classic value */
	public BackInterpolator(EasingType.Type type, float overshoot) {
		this.type = type;
		this.overshoot = overshoot;
	}

	@Override
	public float getInterpolation(float t) {
		if (t <= 0)
			return 0;
		if (t >= 1)
			return 1;
		float s = overshoot;
		switch (type) {
		case IN:
			return t * t * ((s + 1) * t - s);
		case INOUT:
			s *= 1.525f;
			t *= 2;
			if (t < 1)
				return 0.5f * (t * t * ((s + 1) * t - s));
			t -= 2;
			return 0.5f * (t * t * ((s + 1) * t + s) + 2);
		default:
			t -= 1;
			return t * t * ((s + 1) * t + s) + 1;
		}
	}
}
