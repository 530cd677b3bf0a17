/*
 * Maps LoginStatus ordinals to switch case numbers: ordinal 0 to 1, ordinal 1 to 2, and any other
 * ordinal to 0, with the array sized from LoginStatus.values().
 */
package app.ui;

import app.login.LoginStatus;

public abstract class EnumSwitchMap {
    public static final int[] $SwitchMap$login$LoginStatus;

    static {
        int[] loginStatusOrdinals = new int[LoginStatus.values().length];

        try {
            loginStatusOrdinals[0] = 1;
        } catch (java.lang.NoSuchFieldError error) {
        }

        try {
            loginStatusOrdinals[1] = 2;
        } catch (java.lang.NoSuchFieldError error1) {
        }

        $SwitchMap$login$LoginStatus = loginStatusOrdinals;
    }
}
