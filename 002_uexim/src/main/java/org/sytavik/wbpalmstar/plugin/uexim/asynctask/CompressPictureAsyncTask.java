/*
 * Checks a source path against a target path held in a ChatMsg and reports the outcome through an
 * optional WorkListener, running on whatever thread calls run. An empty source, or an absolute
 * source that does not exist, reports onError(4); an existing source in the same directory as the
 * target reports onWorkFinished; every other case deletes an existing target file and reports
 * nothing.
 */
package org.sytavik.wbpalmstar.plugin.uexim.asynctask;

import android.text.TextUtils;

import java.io.File;

import org.sytavik.wbpalmstar.plugin.uexim.bean.ChatMsg;

public class CompressPictureAsyncTask implements Runnable {

    private ChatMsg message;
    private WorkListener listener;

    public CompressPictureAsyncTask(String srcPath, String targetPath, int msgType) {
        message = new ChatMsg();
        message.setSrcPath(srcPath);
        message.setCachePath(targetPath);
        message.setType(msgType);
    }

    public void setWorkListener(WorkListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            String srcPath = message.getSrcPath();
            String cachePath = message.getCachePath();
            File srcFile = null;
            // A null cachePath makes new File throw NullPointerException, which the catch below
            // swallows with no listener call.
            File cacheFile = new File(cachePath);
            if (TextUtils.isEmpty(srcPath)) {
                if (listener != null) {
                    listener.onError(4);
                }
            } else {
                // Only absolute paths are checked. A relative path leaves srcFile null and falls
                // through to the delete branch.
                if (srcPath.startsWith("/")) {
                    srcFile = new File(srcPath);
                }

                if (srcFile != null && !srcFile.exists()) {
                    if (listener != null) {
                        listener.onError(4);
                    }
                } else if (srcFile != null
                        && srcFile.getParent().equals(cacheFile.getParent())) {
                    if (listener != null) {
                        listener.onWorkFinished();
                    }
                } else {
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                }
            }
        } catch (Exception e) {

            // Exceptions are logged only; the listener hears nothing in this case.
            e.printStackTrace();
        }

    }

}
