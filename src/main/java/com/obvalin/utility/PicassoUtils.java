/*
 * Loads images into an ImageView through Picasso: a blank path sets the placeholder directly, a
 * string starting with "http" is loaded as a URL and any other string as a local File. Each load
 * waits for the view's size (fit), center-crops to it and clips to rounded corners. picasso()
 * supplies the instance used, installing its own singleton when Picasso.get() fails.
 * RoundedCorners redraws the decoded bitmap through a shader into a new bitmap of the same size.
 */
package com.obvalin.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.obvalin.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * Image loading through Picasso.
 */
public final class PicassoUtils {

    /**
     * Loads a remote URL or a local file path into the view with rounded corners. An empty url
     * shows the placeholder.
     */
    public static void loadRoundedImage(String url, ImageView imageView) {
        // Utils.isEmpty also treats whitespace-only text as empty, so "  " never reaches Picasso.
        if (Utils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.image_placeholder);
            return;
        }
        // The "http" prefix also covers "https". A relative path is opened as a File too. The
        // radius comes from dpToPx, so 6 dp on a 2.0 density screen gives Math.round(12.0) = 12
        // px.
        Picasso picasso = picasso(imageView.getContext());
        (url.startsWith("http") ? picasso.load(url) : picasso.load(new File(url)))
                .placeholder(R.mipmap.image_placeholder)
                .error(R.mipmap.image_placeholder)
                .fit()
                .centerCrop()
                .transform(new RoundedCorners(Utils.dpToPx(imageView.getContext(), 6)))
                .into(imageView);
    }

    /**
     * The shared Picasso; built here when Picasso's own provider has not started it.
     */
    public static Picasso picasso(Context context) {
        try {
            return Picasso.get();
        } catch (IllegalStateException e) {
            // Built on the application context so that the process-wide singleton does not keep
            // this view's activity alive.
            Picasso picasso = new Picasso.Builder(context.getApplicationContext()).build();
            // Installed so that later Picasso.get() calls return this instance instead of throwing
            // again.
            Picasso.setSingletonInstance(picasso);
            return picasso;
        }
    }

    /**
     * Clips the bitmap to a rectangle with rounded corners.
     */
    private static class RoundedCorners implements Transformation {
        private final int radius;

        RoundedCorners(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The rectangle covers the whole bitmap, so the CLAMP tile mode never stretches edge
            // pixels. Only the corners, with radius rx = ry, become transparent.
            new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            // output is always a new bitmap here. Picasso's Transformation contract requires the
            // replaced source to be recycled.
            if (output != source) source.recycle();
            return output;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so images clipped with different radii are
            // cached apart.
            return "rounded_" + radius;
        }
    }
}
