/*
 * Holds two intensity values, each with its own mask code. code starts at -10086.
 */
package com.norvorix.AbdZone.device.ems;

public class EMSCurrentIntensityData {

    public int current;
    public int maskCode;

    public int current1;
    public int maskCode1;

    public int code = -10086;

}
