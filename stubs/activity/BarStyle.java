// Stand-in for AndroidX SystemBarStyle.auto: a bar's light and dark scrims.
package activity;

import functions.UnaryFunction;

public final class BarStyle {
    private final int lightScrim;
    private final int darkScrim;

    /**
     * detectDarkMode is ignored, and darkness comes in through scrim's argument; AndroidX keeps
     * the function and calls it.
     */
    public BarStyle(int lightScrim, int darkScrim, UnaryFunction detectDarkMode) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
    }

    public int scrim(boolean dark) {
        return dark ? darkScrim : lightScrim;
    }
}
