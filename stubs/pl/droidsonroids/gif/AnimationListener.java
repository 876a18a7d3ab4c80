// Stand-in for android-gif-drawable (pl.droidsonroids.gif), written from this project's callers.
// Not the real library (which decodes in native code).
package pl.droidsonroids.gif;

/** Told by a {@link GifDrawable} each time it finishes one loop of its animation. */
public interface AnimationListener {
    /** @param loopNumber 0-based number of the loop that has just completed */
    void onAnimationCompleted(int loopNumber);
}
