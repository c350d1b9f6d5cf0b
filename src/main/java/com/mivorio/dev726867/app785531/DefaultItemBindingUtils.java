package com.mivorio.dev726867.app785531;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Sets texts, and images loaded from their URL off the main thread, with a grey placeholder until then.
 */
public class DefaultItemBindingUtils implements ItemBindingUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void bindText(TextView view, String text) {
        view.setText(text);
    }

    @Override
    public void bindImage(final ImageView view, final String url) {
        // Clear the old image first, so a recycled view never shows the previous item's picture
        // while this one loads.
        view.setImageDrawable(null);
        view.setBackgroundColor(Color.LTGRAY);
        // The tag records the URL most recently bound to this view. Only a load for that URL may
        // set the image.
        view.setTag(url);
        // Each call starts its own thread, because the download blocks and must stay off the main
        // thread.
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Views may only be touched on the main thread, hence the post.
                mainHandler.post(() -> {
                    // The view may have been bound to another item meanwhile
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                });
            } catch (IOException e) {
                // On failure the grey placeholder stays.
                Log.w("DefaultItemBindingUtils", "No image at " + url, e);
            }
        }).start();
    }
}
