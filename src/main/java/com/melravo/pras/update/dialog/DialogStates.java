package com.melravo.pras.update.dialog;

/**
 * The states of CheckUpdateDialogFragment and the values that it shows and saves them by:
 * 0 start, 1 checking, 2 check result, 3 downloading, 4 cancelling, 5 check error, 6 update error.
 */
public final class DialogStates {
    private DialogStates() {
    }

    public static int toValue(int state) {
        return state;
    }

    /** The first count states. */
    public static int[] allStates(int count) {
        int[] states = new int[count];
        for (int i = 0; i < count; i++) {
            states[i] = i;
        }
        return states;
    }
}
