package com.norvorix.AbdZone.device;

/**
 * 布局生产模型
 */
public class LaoutModel {
}
