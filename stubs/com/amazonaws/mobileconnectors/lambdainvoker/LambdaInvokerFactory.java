// Stand-in for the AWS SDK's Lambda invoker factory: proxies whose calls run the local cloud's functions (data in lambda/).
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.localcloud.LocalCloud;
import com.amazonaws.regions.Regions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Proxy;

public class LambdaInvokerFactory {
    /**
     * All three arguments are ignored here. The SDK's factory uses them to call the Lambda
     * service.
     */
    public LambdaInvokerFactory(Context context, Regions region, CognitoCachingCredentialsProvider provider) {
    }

    /** Each @LambdaFunction method invokes the function named like it with its argument as JSON and decodes the JSON reply. */
    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (!method.isAnnotationPresent(LambdaFunction.class)) {
                throw new UnsupportedOperationException("Not a Lambda function: " + method.getName());
            }
            String payload = invoke(method.getName(), LocalCloud.GSON.toJson(args == null ? null : args[0]));
            return LocalCloud.GSON.fromJson(payload, method.getReturnType());
        });
    }

    private static String invoke(String function, String request) {
        if (!function.equals("Lambda_Get_Server_Params") && !function.equals("Lambda_Fetch_Fines_Ir")) {
            throw new AmazonClientException("ResourceNotFoundException: Function not found: " + function);
        }
        try {
            if (function.equals("Lambda_Get_Server_Params")) {
                // lambda/params.json holds the params object; time is always the current time.
                JsonObject params = LocalCloud.read("lambda/params.json", JsonObject.class);
                if (params == null) {
                    params = new JsonObject();
                }
                params.addProperty("time", System.currentTimeMillis());
                if (!params.has("showIrAd")) {
                    params.addProperty("showIrAd", false);
                }
                JsonObject reply = new JsonObject();
                reply.add("params", params);
                return LocalCloud.GSON.toJson(reply.toString());
            }
            // lambda/fines.json maps a request's carId to its answer: a string, or the fines object
            // sent as its JSON text. An unknown carId is an invalid code.
            String carId = JsonParser.parseString(request).getAsJsonObject().get("carId").getAsString();
            JsonObject fines = LocalCloud.read("lambda/fines.json", JsonObject.class);
            JsonElement answer = fines == null ? null : fines.get(carId);
            String text = answer == null ? "FAILED" : answer.isJsonPrimitive() ? answer.getAsString() : answer.toString();
            return LocalCloud.GSON.toJson(text);
        } catch (RuntimeException e) {
            throw new LambdaFunctionException(function + " failed: " + e);
        }
    }
}
