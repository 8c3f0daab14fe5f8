/*
 * Five consecutive integer constants for callers to use as request codes.
 */
package com.calbera.pocketfitness.ui;

public interface RequestCodes {
    int CODE_ONE = 0x111;
    int CODE_TWO = 0x112;
    int CODE_THREE = 0x113;
    int CODE_FOUR = 0x114;
    int CODE_FIVE = 0x115;
}
