/*
 * Builds, in its constructor, a Glide drawable request bound to the application context's request
 * manager, with the model and circle crop already set, so each new instance is ready to pass.
 */
package com.obdelia.car.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obdelia.App;
import com.obdelia.R;

/**
 * The thumbnail request the car screens show while a publisher icon loads: the default
 * publisher icon, cropped to a circle like the icons themselves.
 */
public class ThumbnailOptions extends RequestBuilder<Drawable> {

    public ThumbnailOptions() {
        super(Glide.get(App.context), Glide.with(App.context), Drawable.class, App.context);
        load(R.drawable.icon_publisher_default);
        circleCrop();
    }
}
