// Stand-in for the AWS SDK's DynamoDB mapper annotation @DynamoDBAttribute: the getter of a stored attribute.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DynamoDBAttribute {
    /**
     * This is required here, while the SDK's annotation has a default and then takes the getter's
     * name.
     */
    String attributeName();
}
