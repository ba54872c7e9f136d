package com.quateno.carlife;

/**
 * Attribute arrays read by the custom views.
 */
public final class Styleables {

    /**
     * Index 0 is the bubble colour.
     */
    public static final int[] uiattrs = R.styleable.uiattrs;
}
