/*
 * Holds one user's profile as a serializable bean that the DynamoDB mapper stores in the "Users"
 * table, reading each property through its annotated getter and writing it through the matching
 * setter.
 */
package com.quateno.carlife.model;

import android.database.Cursor;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.io.Serializable;

@DynamoDBTable(tableName = "Users")
public class QuatenoUser implements Serializable {
	private String universalID;
	private String activeAccountName;
	private String displayName;
	private String imageURL;
	private String market;
	
	/**
	 * The mapper builds instances through this no-argument constructor, then fills fields through
	 * the setters.
	 */
	public QuatenoUser() {			
	}
	
	@DynamoDBAttribute(attributeName = "account_name")
	public String getActiveAccountName() {
		return activeAccountName;
	}

	@DynamoDBAttribute(attributeName = "display_name")
	public String getDisplayName() {
		return displayName;
	}

	@DynamoDBAttribute(attributeName = "image_url")
	public String getImageURL() {
		return imageURL;
	}

	@DynamoDBAttribute(attributeName = "market")
	public String getMarket() {
		return market;
	}

	/**
	 * universal_id is the table's hash key, so a user needs a non-null value here before it can be
	 * saved.
	 */
	@DynamoDBHashKey(attributeName = "universal_id")
	public String getUniversalID() {
		return universalID;
	}

	/**
	 * Ignores the cursor and only sets market to "en"; every other field keeps its current value.
	 */
	public void init(Cursor cursor) {
		market = "en";
	}

	public void setActiveAccountName(String activeAccountName) {
		this.activeAccountName = activeAccountName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public void setUniversalID(String universalID) {
		this.universalID = universalID;
	}
	
}
