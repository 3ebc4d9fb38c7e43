/*
 * Mutable holder for two ints, mV and state, written and read through plain setters and getters
 * that apply no range checks.
 */
package com.dorvovan.oaf.device;

/**
 * 电池信息对象
 */
public class BatteryInfo
{
    private int mV;
    private int state;

    public int getmV()
    {
        return mV;
    }

    public void setmV(int mV)
    {
        this.mV = mV;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }
}
