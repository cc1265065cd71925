/*
 * Stand-in for the Adad ad SDK (ir.adad), which cannot be had here. It shows no ads; it only keeps
 * the one setting that the app's screens give it: whether ads are turned off.
 */
package ir.adad;

public final class Adad {

	private static boolean disabled;

	private Adad() {
	}

	public static void setDisabled(boolean disabled) {
		Adad.disabled = disabled;
	}
}
