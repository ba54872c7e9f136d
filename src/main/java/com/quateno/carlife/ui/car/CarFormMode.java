/*
 * Selects whether the car form runs in first-time setup or in car-list mode.
 */
package com.quateno.carlife.ui.car;

public enum CarFormMode {
    SETUP, CARLIST
}
