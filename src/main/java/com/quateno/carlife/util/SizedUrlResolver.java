/*
 * Before Glide fetches a path, rewrites the width marker in it to the listed width that best fits
 * the view size Glide reports, and keeps resolved URLs in the shared ImageLoader.memoryCache.
 */
package com.quateno.carlife.util;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * resolve which path size needs to be used
 */
class SizedUrlResolver extends com.bumptech.glide.load.model.stream.BaseGlideUrlLoader {
    private static final Pattern WIDTH_PATTERN = Pattern.compile("__w-((?:-?\\d+)+)__");

    public SizedUrlResolver(Context context) {
        super(context, ImageLoader.memoryCache);
    }

    /**
     * Takes the first listed width that is at least the requested width, or the last one when none
     * is large enough. For example, "__w-320-640-1280__" with width 500 gives 640, and with width
     * 2000 gives 1280.
     */
    protected String pickWidthFromUrl(String url, int width, int height) {
        // transform-url.jpg__w-480__
        Matcher matches = WIDTH_PATTERN.matcher(url);
        if(matches.find()) {
            String[] widths = matches.group(1).split("-");

            int w = 0;
            for(String ws: widths) {
                final int wi = Integer.parseInt(ws);
                w = wi;
                if(wi >= width) {
                    break;
                }
            }

            if(w > 0)
                url = matches.replaceFirst("w" + w);
        }

        return url;
    }

    @Override
    protected String getUrl(Object path, int width, int height) {
        return pickWidthFromUrl((String) path, width, height);
    }
}
