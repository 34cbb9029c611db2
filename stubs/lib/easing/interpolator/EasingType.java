// Stand-in for the easing.interpolator library's EasingType: which end of a curve eases.
package easing.interpolator;

/** Holds the Type enum. */
public class EasingType {

	/** IN eases the start, OUT the end, INOUT both. */
	public enum Type {
		IN, OUT, INOUT
	}

	private EasingType() {
	}
}
