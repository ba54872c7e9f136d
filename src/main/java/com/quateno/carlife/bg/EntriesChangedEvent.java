/*
 * Empty class with no members; an instance carries nothing beyond its type.
 */
package com.quateno.carlife.bg;

public class EntriesChangedEvent
{
}
