/*
 * Callbacks for a picking flow: a chosen media Uri or path, completion, or cancellation.
 */
package app.listener;

import android.net.Uri;

public interface PickListener {

    void onMediaSelected(Uri uri);

    void onPathSelected(String path);

    void onDone();

    void onCancel();
}
