package com.quateno.carlife.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.u8d00.u8d00.u8d00_2;
import com.u8d00.u8d00.u8d10_2;
import com.u8d00.u8d00.u8d30.u8d20.u8dd0;
import com.u8d00.u8d00.u8d60_2;

public class ImageLoader {

    /**
     * Static, so all ImageLoader instances and SizedUrlResolver share one cache of 150 entries.
     */
    static final u8dd0<String, com.u8d00.u8d00.u8d30.u8d20.u8d30> memoryCache = new u8dd0<String, com.u8d00.u8d00.u8d30.u8d20.u8d30>(150);

    private final u8d10_2<String> requestBuilder;
    private final com.u8d00.u8d00.u8d30.u8d30.u8d00.u8d40 bitmapTransform;

    /**
     * -1 means no placeholder resource; loadWithPlaceholder then skips it.
     */
    private int placeholderResId = -1;

    public ImageLoader(Context ctx) {
        SizedUrlResolver resolver = new SizedUrlResolver(ctx);

        requestBuilder = u8d60_2.贐(ctx).贀(resolver).贀(String.class).走();

        bitmapTransform = new com.u8d00.u8d00.u8d30.u8d30.u8d00.u8d40(u8d60_2.贀(ctx).贀());
    }

    public u8d00_2 buildRequest(String path,
                                com.u8d00.u8d00.u8d70.u8d40<String, Bitmap> thumbRequest,
                                boolean animated) {
        // Only animated requests get the bitmap transform; otherwise the request differs only in
        // that missing step.
        return (animated ? requestBuilder.贀(path)
                .贀(thumbRequest)
                .贀(bitmapTransform)
                : requestBuilder.贀(path)
                .贀(thumbRequest));

    }

    public void load(String path, ImageView imageView) {
        loadAnimated(path, imageView, false);
    }

    public void loadAnimated(String path, ImageView imageView, boolean animated) {
        loadWithPlaceholder(path, imageView, null, null, animated);
    }

    public void loadWithPlaceholder(String path, ImageView imageView,
                                    com.u8d00.u8d00.u8d70.u8d40<String, Bitmap> thumbRequest,
                                    Drawable placeholder,
                                    boolean animated) {
        u8d00_2 request = buildRequest(path, thumbRequest, animated);
        // An explicit drawable takes precedence over the resource id placeholder.
        if(placeholder != null)
            request.贀(placeholder);
        else if(placeholderResId != -1)
            request.贀(placeholderResId);
        request.贀(imageView);
    }

}
