/*
 * Names two reveal styles, CIRCULAR and GROW.
 */
package com.quateno.carlife.ui.transition;

public enum RevealMode {
  CIRCULAR,
  GROW
}
