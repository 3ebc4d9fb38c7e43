package com.dorvovan.oaf.device;

/**
 * Progress of an update or download: state 0 = going on or done, otherwise an error code; progress
 * in percent.
 */
public class UpdateProgress {
    private int state;
    private double progress;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }
}
