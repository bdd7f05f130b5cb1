package com.obdelia.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type AppRequestManager stores, so builders it makes see the app subclass.
 */
public final class AppRequestOptions extends RequestOptions {
}
