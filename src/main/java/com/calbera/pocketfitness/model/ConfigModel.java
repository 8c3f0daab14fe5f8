/*
 * Holds the user's push flag, which reads false when the reply lacks it.
 */
package com.calbera.pocketfitness.model;

/**
 * Per-user setting reply of /api/mobi/v2/user/config.
 */
public class ConfigModel {

    private boolean push;

    public boolean getPush() {
        return push;
    }
}
