// Stand-in for constraint-layout's motion Oscillator: only its log tag.
package android.support.constraint.motion.utils;

public class Oscillator {
    public static String TAG = "Oscillator";
}
