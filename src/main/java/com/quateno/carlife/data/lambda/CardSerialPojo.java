/*
 * Wraps the single string sent as the argument of the fines lambda call; LambdaSync fills it with
 * an encoded card serial.
 */
package com.quateno.carlife.data.lambda;

public class CardSerialPojo {
    private String carId;

    public CardSerialPojo(String carId) {
        this.carId = carId;
    }

    public String getCarId() {
        return carId;
    }


}
