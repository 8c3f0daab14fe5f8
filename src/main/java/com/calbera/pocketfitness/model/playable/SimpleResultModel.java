/*
 * A bare holder whose public field is assigned directly; it stays false until set.
 */
package com.calbera.pocketfitness.model.playable;

/** Result of a server action that only reports success ({"success": bool}). */
public class SimpleResultModel {
    public boolean success;
}
