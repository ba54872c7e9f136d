// Stand-in for the AWS SDK's DynamoDBScanExpression: a filter expression with its attribute names and values.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Only stores the filter expression and maps; both maps start empty, not null as in the SDK.
 */
public class DynamoDBScanExpression {
    String filterExpression;
    Map<String, String> names = new HashMap<>();
    Map<String, AttributeValue> values = new HashMap<>();

    public DynamoDBScanExpression withFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
        return this;
    }

    public DynamoDBScanExpression withExpressionAttributeNames(Map<String, String> names) {
        this.names = names;
        return this;
    }

    public DynamoDBScanExpression withExpressionAttributeValues(Map<String, AttributeValue> values) {
        this.values = values;
        return this;
    }
}
