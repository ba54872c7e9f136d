/*
 * Loads images into ImageViews through Glide, sending each string path through SizedUrlResolver so
 * the URL can be rewritten for the target width before it is fetched. The constructor builds one
 * bitmap request template per instance. buildRequest attaches the path, an optional listener and
 * an optional centre crop. The load overloads all lead into loadWithPlaceholder, which adds a
 * placeholder and starts the load into the view.
 */
package com.quateno.carlife.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.Glide;

public class ImageLoader {

    /**
     * Static, so every ImageLoader and every SizedUrlResolver handed it through its superclass
     * share it; it holds up to 150 resolved URLs.
     */
    static final ModelCache<String, com.bumptech.glide.load.model.GlideUrl> memoryCache = new ModelCache<String, com.bumptech.glide.load.model.GlideUrl>(150);

    private final BitmapTypeRequest<String> requestBuilder;
    private final com.bumptech.glide.load.resource.bitmap.CenterCrop bitmapTransform;

    /**
     * The value -1 means no resource placeholder; loadWithPlaceholder checks for it.
     */
    private int placeholderResId = -1;

    public ImageLoader(Context ctx) {
        SizedUrlResolver resolver = new SizedUrlResolver(ctx);

        requestBuilder = Glide.with(ctx).using(resolver).from(String.class).asBitmap();

        bitmapTransform = new com.bumptech.glide.load.resource.bitmap.CenterCrop(Glide.get(ctx).getBitmapPool());
    }

    public BitmapRequestBuilder buildRequest(String path,
                                com.bumptech.glide.request.RequestListener<String, Bitmap> listener,
                                boolean centerCrop) {
        // Only centre-cropped requests get the crop transform; otherwise the request differs only in
        // that missing step.
        return (centerCrop ? requestBuilder.load(path)
                .listener(listener)
                .transform(bitmapTransform)
                : requestBuilder.load(path)
                .listener(listener));

    }

    public void load(String path, ImageView imageView) {
        load(path, imageView, false);
    }

    public void load(String path, ImageView imageView, boolean centerCrop) {
        loadWithPlaceholder(path, imageView, null, null, centerCrop);
    }

    public void loadWithPlaceholder(String path, ImageView imageView,
                                    com.bumptech.glide.request.RequestListener<String, Bitmap> listener,
                                    Drawable placeholder,
                                    boolean centerCrop) {
        BitmapRequestBuilder request = buildRequest(path, listener, centerCrop);
        // An explicit drawable takes precedence over the resource id, and when neither is given no
        // placeholder is set.
        if(placeholder != null)
            request.placeholder(placeholder);
        else if(placeholderResId != -1)
            request.placeholder(placeholderResId);
        request.into(imageView);
    }

}
