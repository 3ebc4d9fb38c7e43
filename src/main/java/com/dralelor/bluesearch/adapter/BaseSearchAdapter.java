package com.dralelor.bluesearch.adapter;

/**
 * 基类
 */

public abstract class BaseSearchAdapter {
    //搜索方法
    public abstract void searchBlueDevs();
    //停止搜索
    public abstract void stopBlueToothsearch();
    //资源释放
    public abstract void releaseResoure();
}
