/*
 * Callback that receives each UpdateProgress step.
 */
package com.dorvovan.oaf.device;

public interface IProcess {
    void updateProgress(UpdateProgress progress);
}
