// Stand-in for the AWS SDK's DynamoDB AttributeValue: a string (S), number (N) or map (M) value.
package com.amazonaws.services.dynamodbv2.model;

import java.util.Map;

public class AttributeValue {
    private String s;
    private String n;
    private Map<String, AttributeValue> m;

    public String getS() {
        return s;
    }

    public String getN() {
        return n;
    }

    public Map<String, AttributeValue> getM() {
        return m;
    }

    public AttributeValue withS(String s) {
        this.s = s;
        return this;
    }

    public AttributeValue withN(String n) {
        this.n = n;
        return this;
    }

    public AttributeValue withM(Map<String, AttributeValue> m) {
        this.m = m;
        return this;
    }
}
