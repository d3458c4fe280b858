package com.norvorix.AbdZone.model;

import java.io.Serializable;

/**
 * 激励方式选择器
 */


public class JRChoseModel implements Serializable {
    //是否左侧分配足够电量
    public boolean isLFinished;
    //是否右侧分配足够电量
    public boolean isRFinished;
    //是否上层还是下层buck,0:上层，1：底层
    public int isUp;

    //左边下标
    public int leftIndex;

    //右边下标
    public int rightIndex;

    //名字
    public String name;

    //图片资源
    public int imgRes;

}
