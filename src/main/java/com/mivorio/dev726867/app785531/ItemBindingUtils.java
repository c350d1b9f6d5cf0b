package com.mivorio.dev726867.app785531;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binds an item's values to its views.
 */
public interface ItemBindingUtils {
    void bindText(TextView view, String text);

    /**
     * Called from onBindViewHolder, so the same view may be bound again for another item at any
     * time.
     */
    void bindImage(ImageView view, String url);
}
