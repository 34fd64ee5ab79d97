/*
 * ImageCache reports each load here, handing back the view it was given.
 */
package sdk.common.core.image.listener;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadCallback {
    void onLoadComplete(String url, View view, Bitmap bitmap);

    void onLoadFailed(String url, View view, String reason);
}
