package com.quateno.units;

/**
 * Empty final class with no members; nothing in these files refers to it.
 */
public final class Placeholder {
}
