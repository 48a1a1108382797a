/*
 * Receives progress as the int values dur and cur and the float per.
 */
package app.listener;

public interface ProgressListener {
    void onProgress(int dur, int cur, float per);
}
