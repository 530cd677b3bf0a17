/*
 * Holds two lookup tables filled once when the class loads. The first maps each
 * SliceImageView.ORIENTATION ordinal to a fixed number from 1 to 8; for example, UP maps to 1,
 * RIGHT_MIRRORED to 6 and LEFT_MIRRORED to 8. Slots for constants not listed stay 0. The second
 * table is sized by AccessLevel.range(3) and filled by resolveSelectionCounts.
 */
package app.viewer2;

import unnamed.AccessLevel;

import fensator.library.views.SliceImageView;

public abstract class OrientationSwitchMap {
    public static final int[] $SwitchMap$fensator$library$views$SliceImageView$ORIENTATION = new int[SliceImageView.ORIENTATION.values().length];
    public static final int[] selectionCounts;

    static {
        // Each assignment has its own try, so a constant missing from ORIENTATION at run time
        // fails only its own entry. That slot stays 0 while the others are still filled.
        try {
            $SwitchMap$fensator$library$views$SliceImageView$ORIENTATION[SliceImageView.ORIENTATION.UP.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fensator$library$views$SliceImageView$ORIENTATION[SliceImageView.ORIENTATION.UP_MIRRORED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fensator$library$views$SliceImageView$ORIENTATION[SliceImageView.ORIENTATION.DOWN.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fensator$library$views$SliceImageView$ORIENTATION[SliceImageView.ORIENTATION.DOWN_MIRRORED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fensator$library$views$SliceImageView$ORIENTATION[SliceImageView.ORIENTATION.LEFT.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fensator$library$views$SliceImageView$ORIENTATION[SliceImageView.ORIENTATION.RIGHT_MIRRORED.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fensator$library$views$SliceImageView$ORIENTATION[SliceImageView.ORIENTATION.RIGHT.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fensator$library$views$SliceImageView$ORIENTATION[SliceImageView.ORIENTATION.LEFT_MIRRORED.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        selectionCounts = resolveSelectionCounts();
    }

    private static int[] resolveSelectionCounts() {
        // Slot 0 stays 0, and slots 1 and 2 each hold their own index.
        int[] counts = new int[AccessLevel.range(3).length];
        try {
            counts[1] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            counts[2] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        return counts;
    }
}
