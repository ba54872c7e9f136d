// Stand-in for the AWS SDK's LambdaFunctionException: the invoked function itself failed.
package com.amazonaws.mobileconnectors.lambdainvoker;

import com.amazonaws.AmazonClientException;

public class LambdaFunctionException extends AmazonClientException {
    public LambdaFunctionException(String message) {
        super(message);
    }
}
