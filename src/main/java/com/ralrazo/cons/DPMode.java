package com.ralrazo.cons;

/**
 * How a month or week view selects days: one day, several days, or none.
 */
public enum DPMode {
    SINGLE, MULTIPLE, NONE
}
