package com.quateno.units;

/**
 * Holds one integer id for a settings resource; nothing in the app reads it.
 */
public final class SettingsResourceIds {
    public static final int settings_unit = 2131034113;
}
