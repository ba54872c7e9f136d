/*
 * Callback for a date picker: a chosen Calendar, or dismissal with nothing chosen.
 */
package com.quateno.carlife.ui.entry;

import java.util.Calendar;

public interface DateSelectionListener 
{
	void onDateSelected(Calendar date);
	void onDismissed();
}
