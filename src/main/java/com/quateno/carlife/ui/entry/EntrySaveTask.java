/*
 * Saves the entry form of a BaseEntryActivity in two phases. On a worker thread it looks up the
 * car's log entries next to a timestamp. On the main thread it checks the form fields against
 * those neighbours and either shows the errors or writes the entry. The activity is shared state:
 * its views, date, category ids, image path, location and entry are read and updated directly. A
 * new entry is inserted with RESULT_OK, and an existing one is changed in place and persisted only
 * when some field differs, before the activity finishes with a transition.
 */
package com.quateno.carlife.ui.entry;

import android.app.Activity;
import android.os.AsyncTask;

import com.quateno.carlife.AnalyticsTracker;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.CloudSyncManager;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.carlog.CarLogDatabase;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.ViewUtils;
import com.quateno.units.UnitPreferences;
import com.quateno.units.UnitPreferencesRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EntrySaveTask extends AsyncTask<Long, CarlifeEntry[], CarlifeEntry[]> {

	/**
	 * Host screen read by both phases; its entry field is replaced on insert and mutated on edit.
	 */
	final BaseEntryActivity activity;
	
	public EntrySaveTask(BaseEntryActivity activity) {
		this.activity = activity;		
	}

	@Override
	protected CarlifeEntry[] doInBackground(Long... params) 
	{
		// Runs off the main thread, so the database lookup does not block the UI.
		return loadEntries(params);
	}

	@Override
	protected void onPostExecute(CarlifeEntry[] neighborEntries) 
	{
		// AsyncTask delivers this on the main thread, which is why saveEntry can read and clear
		// views.
		saveEntry(neighborEntries);
	}

	protected CarlifeEntry[] loadEntries(Long... params) 
	{
		// Only params[0], the entry's timestamp, is used; executing with no argument fails with an
		// index error.
		long timestamp = params[0];
		
		CarLogDatabase database = CarLogDatabase.getInstance(activity);
		
		// saveEntry reads the result as [previous, next] and handles either slot being null.
		return database.findAdjacentEntries(activity.car.getCarID(), timestamp);
	}    
    
    
    protected void saveEntry(CarlifeEntry[] neighborEntries) 
    {
		CarlifeEntry previousEntry = neighborEntries[0];
		CarlifeEntry nextEntry = neighborEntries[1];
    	
		long odometer = 0;
		double cost = 0;
		long timeReminderId = 0;
		long odometerReminderId = 0;
		long purposeId = 0;
		String notes = "";
		Map<String, String> extraData;
		
		List<String> errors = new ArrayList<String>();
		
		String odometerStr = activity.etOdometer.getText().toString();
		
		if(odometerStr.length() != 0)
		{
        	// Accepts one to six characters that ViewUtils reports as numeric, so at most 999999
        	// in the display unit; anything else adds a type error and clears the field.
        	if(ViewUtils.isLengthBetween(odometerStr, 1, 6)
        			&& ViewUtils.isNumeric(odometerStr))
        	{
				long odoValue = Long.parseLong(activity.etOdometer.getText().toString());
				
				UnitPreferences preferences = 
	        			UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getDistanceSettings();
				
				// The typed value is in the user's distance unit; converting and rounding to the
				// base unit lets it be compared with stored odometers.
				odometer = Math.round(preferences.toBaseUnit(odoValue));
				
				// Bounds: not below next's odometer and, when a previous entry exists, not above
				// previous's. With next at 1000 and previous at 1500, 1200 passes while 900 or
				// 1600 adds the between error. Bounds in messages are converted back to the
				// display unit.
				if(previousEntry == null && nextEntry != null)
				{
					if(odometer < nextEntry.getOdometer())
					{
						long convertedOdometer = preferences.toTargetUnitLong(nextEntry.getOdometer());
			      		
			      		String error = activity.getString(R.string.entry_activity_odo_less_than_last_error)
			      				+ " " 
			      				+ convertedOdometer
			      				+ ".";
			      		
			      		errors.add(error);
					}
				}
				else if(previousEntry != null && nextEntry != null)
				{
					if(odometer < nextEntry.getOdometer() || odometer > previousEntry.getOdometer())
					{
						long convertedMaxOdometer = preferences.toTargetUnitLong(nextEntry.getOdometer());
						long convertedMinOdometer = preferences.toTargetUnitLong(previousEntry.getOdometer());
			      		
			      		String error = activity.getString(R.string.entry_activity_odo_not_between_error)
			      				+ " " 
			      				+ convertedMaxOdometer
			      				+ " " 
			      				+ activity.getString(R.string.entry_activity_odo_not_between_error_and)
			      				+ " " 
			      				+ convertedMinOdometer
			      				+ " " 
			      				+ activity.getString(R.string.entry_activity_odo_error_postfix);
			      		
			      		errors.add(error);
					}
				}
				else if(previousEntry != null && nextEntry == null)
				{
					if(odometer > previousEntry.getOdometer())
					{
						long convertedOdometer = preferences.toTargetUnitLong(previousEntry.getOdometer());
			      		
			      		String error = activity.getString(R.string.entry_activity_odo_not_min_error) 
			      				+ " "
			      				+ convertedOdometer
			      				+ " "
			      				+ activity.getString(R.string.entry_activity_odo_error_postfix);
			      		
			      		errors.add(error);
					}
				}
        	}
        	else
        	{
				errors.add(activity.getString(R.string.entry_activity_odo_type_error));
				
				activity.etOdometer.setText("");
        	}
		}
		
		String costStr = activity.etCost.getText().toString();
		
		if(costStr.length() != 0)
		{
			// Cost allows one to eight numeric characters and goes through
			// ColorUtil.normalizeDecimal before parsing; an empty field leaves cost at 0.
			if(ViewUtils.isLengthBetween(costStr, 1, 8)
					&& ViewUtils.isNumeric(costStr))
        	{
				cost = Double.parseDouble(ColorUtil.normalizeDecimal(costStr));
        	}
        	else
        	{
				errors.add(activity.getString(R.string.entry_activity_cost_error));
				
				activity.etCost.setText("");
        	}
		}
		
		purposeId = activity.purposeSpinner.getSelectedItemId();
		
		notes = activity.etNotes.getText().toString();
		
		// Reminder spinners may be absent on some screens, leaving their ids at 0.
		if(activity.timeReminderSpinner != null)
		{
			timeReminderId = activity.timeReminderSpinner.getSelectedItemId();
		}
		
		if(activity.odoReminderSpinner != null)
		{
			// An odometer reminder needs an odometer: a non-zero selection with an empty or
			// literal "0" field is an error, otherwise the selected id, possibly 0, is kept.
			if(activity.odoReminderSpinner.getSelectedItemId() != 0
	    			&& (odometerStr.length() == 0 || odometerStr.equals("0")))
	    	{
	    		errors.add(activity.getString(R.string.entry_activity_odo_reminder_error));
	    	}
	    	else
	    	{
	    		odometerReminderId = activity.odoReminderSpinner.getSelectedItemId();
	    	}
		}
		
		extraData = activity.getExtras();
		
		// Null extras stop the save silently, with no error dialog and no finishWithTransition call.
		if(extraData == null)
		{
			return;
		}
    	
    	// Any error stops the save before the entry is touched, so the activity stays open with
    	// invalid fields already cleared.
    	if(errors.size() != 0)
        {
        	ColorUtil.showErrors(activity, errors);
        	
        	return;
        }
    	
    	long savedTimestamp = activity.dateMillis;
    	
    	// Truncates the date to a whole number of days since the epoch in UTC: 1.5 days, 129600000
    	// ms, becomes 86400000 ms.
    	long dailyAdditionInMillis = TimeUnit.DAYS.toMillis(1);
    	
    	long todayInDays = savedTimestamp / dailyAdditionInMillis;
    	
    	savedTimestamp = todayInDays * dailyAdditionInMillis;
    	
		// New entries take every field from the form and the activity, then get inserted directly
		// through DataManager.
		if(activity.isNew) 
		{
			activity.entry = 
			new CarlifeEntry(
					activity.car,  	 		   	
					savedTimestamp,	  	    	
					odometer,          	
					cost,            	
					timeReminderId,          		     	
					odometerReminderId,   		
					activity.mainCatId, 	 		
					activity.subCatId,  		
					notes, 	    		
					extraData,
					purposeId,
					activity.imagePath,
					activity.latitude,
					activity.longitude);
			
			DataManager.getInstance().getDatabase().insertEntry(activity.entry);
			
			CloudSyncManager.getInstance()
			.setListener(null);
			
			activity.setResult(Activity.RESULT_OK, activity.getIntent());
			
			AnalyticsTracker.getInstance().trackEntry("ADD", activity.entry, activity.car, activity);
		} 
		else 
		{
			// Each block compares one field and then writes it regardless; once hasChanges is true
			// the || skips later comparisons, so the flag only says whether any field differed.
			boolean hasChanges = false;
			
			// Save Date
			
			if(savedTimestamp != activity.entry.getTimestampHappened())
	    	{
	    		hasChanges = true;
	    	}
			
			activity.entry.setTimestampHappened(savedTimestamp);
	    	
			// Save Odometer
			
			if(hasChanges || odometer != activity.entry.getOdometer())
	    	{
	    		hasChanges = true;
	    	}
			
			activity.entry.setOdometer(odometer);
			
			// Save Cost
			
			if(hasChanges || cost != activity.entry.getPrice())
	    	{
	    		hasChanges = true;
	    	}
			
			activity.entry.setPrice(cost);
			
			// Save Time Reminder
			
			if(hasChanges || timeReminderId != activity.entry.getReminderTimestampID())
	    	{
	    		hasChanges = true;
	    	}
			
			activity.entry.setReminderTimestampID(timeReminderId);
			
			// Save Odometer Reminder
			
			if(hasChanges || odometerReminderId != activity.entry.getReminderOdometerID())
	    	{
	    		hasChanges = true;
	    	}
			
			activity.entry.setReminderOdometerID(odometerReminderId);
			
			// Save Notes
			
			if(hasChanges || !notes.equals(activity.entry.getNotes()))
	    	{
	    		hasChanges = true;
	    	}
			
			activity.entry.setNotes(notes);
			
			// Save Purpose
			
			if(hasChanges || purposeId != activity.entry.getPurposeId())
	    	{
	    		hasChanges = true;
	    	}
			
			activity.entry.setPurposeId(purposeId);
			
			// Save Extras
			
			Map<String, String> previousExtras = activity.entry.getExtra();
			
			// Only keys already in the old extras are compared, so a newly added key is not
			// counted as a change. A key missing from the new map counts as a change.
			for(Map.Entry<String, String> pair : previousExtras.entrySet())
			{
				if(hasChanges || !pair.getValue().equals(extraData.get(pair.getKey())))
		    	{
		    		hasChanges = true;
		    	}
			}
			
			activity.entry.setExtra(extraData);
			
			// Save Image
			
			if(hasChanges || activity.imagePath != activity.entry.getImagePath())
	    	{
	    		hasChanges = true;
	    	}
			
			activity.entry.setImagePath(activity.imagePath);
			
			// Save Location
			
			if(hasChanges || activity.latitude != activity.entry.getLatitude())
	    	{
	    		hasChanges = true;
	    	}
			
			activity.entry.setLatitude(activity.latitude);
			
			if(hasChanges || activity.longitude != activity.entry.getLongitude())
	    	{
	    		hasChanges = true;
	    	}
			
			activity.entry.setLongitude(activity.longitude);
			
			// Persist Entry
			
			if(hasChanges)
			{
				activity.persistEntry();
	        	
				// If changed & synced: Cloud Sync Add(Update新增)
				// Else: Do nothing
				
				if(activity.entry.getUniversalID() == null || 
						activity.entry.getUniversalID().trim().isEmpty())
				{
					// Do nothing
				}
				else
				{
					CloudSyncManager.getInstance()
					.setListener(null);
				}
				
				// Edits are tracked only when the host is an InsuranceActivity.
				if(activity instanceof InsuranceActivity)
				{
					AnalyticsTracker.getInstance().trackEntry("EDIT", activity.entry, activity.car, activity);
				}
	        } 
	    	else 
	    	{
	    		// When nothing changed the caller gets RESULT_CANCELED, but the entry is still
	    		// passed to finishWithTransition.
	    		activity.setResult(Activity.RESULT_CANCELED, activity.getIntent());
	    	}
		}
    	
    	// Finish Editing
    	
    	activity.finishWithTransition();
    }
}
