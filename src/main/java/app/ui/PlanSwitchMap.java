/*
 * Builds a table sized to the Plan value count whose entries 0 and 1 hold 1 and 2; any other
 * entries stay 0.
 */
package app.ui;

import c9.Plan;

public abstract class PlanSwitchMap {
    public static final int[] $SwitchMap$c9$Plan;

    static {
        int[] ordinals = new int[Plan.values().length];
        try {
            ordinals[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[1] = 2;
        } catch (NoSuchFieldError e2) {
        }
        $SwitchMap$c9$Plan = ordinals;
    }
}
