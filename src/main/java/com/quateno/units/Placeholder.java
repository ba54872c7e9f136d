package com.quateno.units;

/**
 * Empty final class with no members; nothing in the app refers to it.
 */
public final class Placeholder {
}
