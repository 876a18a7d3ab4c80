// Stand-in for ViewAnimator (com.github.florent37.viewanimator), written from this project's
// callers. Not the real library.
package com.github.florent37.viewanimator;

public interface AnimationListener {

    /** Called when all animations of a ViewAnimator have ended. */
    interface Stop {
        void onStop();
    }
}
