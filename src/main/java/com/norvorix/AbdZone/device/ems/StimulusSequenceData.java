/*
 * Holds only a code, which starts at -10086.
 */
package com.norvorix.AbdZone.device.ems;

/**
 * 刺激序列数据
 */
public class StimulusSequenceData {

    public int code = -10086;

}
