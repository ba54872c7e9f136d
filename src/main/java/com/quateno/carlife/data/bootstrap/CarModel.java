/*
 * A plain id-and-title record that Gson fills from bootstrap JSON.
 */
package com.quateno.carlife.data.bootstrap;

public class CarModel {
    public long id;
    public String title;

}
