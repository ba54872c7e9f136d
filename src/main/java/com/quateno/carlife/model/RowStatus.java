package com.quateno.carlife.model;

/**
 * Use values for status field
 *
 */
public class RowStatus {
	/**
	 * Rows are marked deleted through this status value instead of being removed.
	 */
	public static final int NORMAL = 0;
	public static final int DELETED = 1;
}
