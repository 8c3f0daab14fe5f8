/*
 * Holds a single boolean flag, success, with no other behaviour.
 */
package com.calbera.pocketfitness.model;

public class SwitchResultModel {
    public boolean success;
}
