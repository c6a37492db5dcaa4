/*
 * A theme subclass that returns two fixed, packed ARGB colour ints.
 */
package com.ralrazo.bizs.themes;

public class DPCNTheme extends DPBaseTheme {
    public int colorDeferred() {
        return 0x50B48172;
    }

    public int colorL() {
        return -0x11777778;
    }

}
