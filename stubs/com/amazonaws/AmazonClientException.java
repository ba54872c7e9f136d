// Stand-in for the AWS SDK's AmazonClientException: the error a call to the (local) cloud fails with.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
