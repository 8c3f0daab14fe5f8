/*
 * Simple key and value pair, both set once by the constructor.
 */
package com.calbera.pocketfitness.model;

public class DebugModel {

    public String key;
    public String value;

    public DebugModel(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
