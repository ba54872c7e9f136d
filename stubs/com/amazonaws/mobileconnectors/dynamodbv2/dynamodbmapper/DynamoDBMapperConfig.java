// Stand-in for the AWS SDK's DynamoDBMapperConfig: the save behaviour of a save call.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

public class DynamoDBMapperConfig {
    public enum SaveBehavior {
        /** Null attributes are removed from the stored item. */
        UPDATE,
        /** Null attributes keep their stored value. */
        UPDATE_SKIP_NULL_ATTRIBUTES
    }

    final SaveBehavior saveBehavior;

    public DynamoDBMapperConfig(SaveBehavior saveBehavior) {
        this.saveBehavior = saveBehavior;
    }
}
