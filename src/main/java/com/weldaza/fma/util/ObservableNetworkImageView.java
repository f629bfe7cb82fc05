/*
 * Volley's NetworkImageView is extended so an optional listener learns how a download ended. A
 * non-null bitmap set on the view counts as success. Setting a private marker drawable, installed
 * as the error image, counts as failure. The listener may be set, replaced or left null at any
 * time.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView that tells its {@link ImageDownloadListener} when the image has loaded or failed.
 */
public class ObservableNetworkImageView extends NetworkImageView {

    // shown by NetworkImageView when the download fails, so the failure can be seen here
    private final Drawable errorDrawable = new ColorDrawable(Color.TRANSPARENT);
    private ImageDownloadListener responseListener;

    public ObservableNetworkImageView(Context context) {
        this(context, null);
    }

    public ObservableNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each instance has its own marker object, so the identity check in setImageDrawable
        // matches only this view's error image.
        setErrorImageDrawable(errorDrawable);
    }

    public void setResponseListener(ImageDownloadListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null && responseListener != null) {
            responseListener.downloadSucceded();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // This is a reference comparison, so any other drawable, including a placeholder, reports
        // nothing.
        if (drawable == errorDrawable && responseListener != null) {
            responseListener.downloadFinishedWithError();
        }
    }
}
