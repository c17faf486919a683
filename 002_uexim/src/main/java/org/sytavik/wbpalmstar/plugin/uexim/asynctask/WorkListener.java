/*
 * Callbacks through which a task reports finishing, progress, errors and cancellation.
 */
package org.sytavik.wbpalmstar.plugin.uexim.asynctask;

public interface WorkListener {

    void onWorkFinished();

    void onWorkingProgress();

    void onError(int errorCode);

    void onWorkCancel();

}
