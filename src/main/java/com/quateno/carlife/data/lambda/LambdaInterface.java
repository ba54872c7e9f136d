/*
 * Proxy interface for LambdaInvokerFactory. Each @LambdaFunction method invokes the Lambda
 * function of the same name, and the factory marshals its argument and its return value.
 */
package com.quateno.carlife.data.lambda;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

/**
 * Function Interface for lambda functions
 */
public interface LambdaInterface {
    @LambdaFunction
    long Lambda_Get_Server_Timestamp(String input);

    @LambdaFunction
    String Lambda_Get_Server_Params(String input);

    @LambdaFunction
    String Lambda_Fetch_Fines_Ir(CardSerialPojo cardSerial);


}
