package android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;

/**
 * Round image view (de.hdodenhof's CircleImageView) that loads its image from a URL like Volley's NetworkImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    private int defaultImageResId;
    private ImageLoader.ImageContainer imageContainer;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Image shown while the image of the URL loads, when it fails and when there is no URL.
     */
    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
        if (imageContainer == null) {
            setImageResource(defaultImageResId);
        }
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        if (TextUtils.isEmpty(url)) {
            setImageResource(defaultImageResId);
        } else {
            imageContainer = imageLoader.get(url,
                    ImageLoader.getImageListener(this, defaultImageResId, defaultImageResId));
        }
    }
}
