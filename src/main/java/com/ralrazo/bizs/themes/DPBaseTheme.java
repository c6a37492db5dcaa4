package com.ralrazo.bizs.themes;

/**
 * Colours of the calendar views. DPCNTheme changes the selection and the other-month colours.
 */
public class DPBaseTheme {
    /**
     * The day numbers.
     */
    public int colorG() {
        return 0xFF333333;
    }

    /**
     * The weekend day numbers and the header's weekend names.
     */
    public int colorWeekend() {
        return 0xFFF06060;
    }

    /**
     * The ring round today.
     */
    public int colorToday() {
        return 0xFF3A8EE6;
    }

    /**
     * The disc under the chosen day.
     */
    public int colorDeferred() {
        return 0x503A8EE6;
    }

    /**
     * Days of the month before or after the one shown.
     */
    public int colorL() {
        return 0xFFBBBBBB;
    }

    /**
     * The mark under a day that has schedules.
     */
    public int colorTask() {
        return 0xFFF04040;
    }
}
