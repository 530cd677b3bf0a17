package mathutils;

/**
 * Linear interpolation between a and b at t; the fallback is returned when the result is not a
 * number (an infinite bound).
 */
public final class Interpolator {
    private Interpolator() {
    }

    public static float interpolate(float a, float b, float t, float fallback) {
        float value = a + (b - a) * t;
        return Float.isNaN(value) ? fallback : value;
    }
}
