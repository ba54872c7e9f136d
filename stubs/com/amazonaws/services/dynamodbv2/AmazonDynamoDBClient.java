// Stand-in for the AWS SDK's DynamoDB client: the mapper works on the local cloud's tables directly.
package com.amazonaws.services.dynamodbv2;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonDynamoDBClient {
    /**
     * Credentials and region are ignored in this stub; the SDK client uses both for its requests.
     */
    public AmazonDynamoDBClient(CognitoCachingCredentialsProvider credentials) {
    }

    public void setRegion(Region region) {
    }
}
