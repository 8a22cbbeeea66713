// Stand-in for AndroidX EdgeToEdge's defaults: the navigation bar scrims and the chosen implementation.
package activity;

import android.graphics.Color;

public final class EdgeDefaults {
    public static final int lightScrim = Color.argb(0xe6, 0xff, 0xff, 0xff);
    public static final int darkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
    public static EdgeImplBase impl;
}
