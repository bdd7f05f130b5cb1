/*
 * Subclass of Glide's RequestManager whose request and option methods return AppRequestBuilder and
 * AppRequestManager, so chained calls keep the app's own types. Each inherited method is
 * overridden to forward to a renamed method (asBitmap to requestBitmap, load(String) to
 * loadString, and so on), and that renamed method calls the superclass version and casts its
 * result. The casts hold because as() is overridden to build an AppRequestBuilder, and the
 * superclass's typed and load methods get their builders through it. setRequestOptions makes sure
 * the stored default options are AppRequestOptions.
 */
package com.obdelia.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Built with the same four arguments as RequestManager. The builders it hands out reuse the glide
 * and context fields inherited from it.
 */
public class AppRequestManager extends RequestManager {
    public AppRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every typed builder ends here, because as() forwards to this method. It constructs the
     * AppRequestBuilder directly and never calls super.as(), so the builder is the app subclass
     * and the casts in the other methods succeed.
     */
    @CheckResult
    @NonNull
    public <ResourceType> AppRequestBuilder<ResourceType> asClass(@NonNull Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * The superclass method returns the same manager instance, so casting it back to
     * AppRequestManager cannot fail. applyDefaultRequestOptions forwards here, which keeps one
     * implementation for both names.
     */
    @NonNull
    public synchronized AppRequestManager applyOptions(@NonNull RequestOptions requestOptions) {
        return (AppRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    /**
     * Replaces the default options rather than merging them. The superclass routes the new options
     * through setRequestOptions, which wraps them.
     */
    @NonNull
    public synchronized AppRequestManager setOptions(@NonNull RequestOptions requestOptions) {
        return (AppRequestManager) super.setDefaultRequestOptions(requestOptions);
    }

    @NonNull
    public AppRequestManager addListener(RequestListener<Object> requestListener) {
        return (AppRequestManager) super.addDefaultRequestListener(requestListener);
    }

    /**
     * An instance that is already AppRequestOptions is stored as is, which avoids wrapping it
     * twice. Any other RequestOptions is copied into a fresh AppRequestOptions with apply, so
     * later builders start from the app's options class.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions((new AppRequestOptions()).apply(requestOptions));
        }

    }

    /**
     * @return Bitmap的一个RequestBuilder
     * @see RequestManager#asBitmap()
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<Bitmap> requestBitmap() {
        // Calls super.asBitmap() and not this.asBitmap(). The override of asBitmap forwards here,
        // so calling it would recurse without end. The same split holds for every renamed method
        // below.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    /**
     * @return 动画的一个RequestBuilder
     * @see RequestManager#asGif()
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<GifDrawable> requestGif() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    /**
     * @return 普通的一个RequestBuilder
     * @see RequestManager#asDrawable()
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> requestDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * @return Bitmap的一个RequestBuilder
     * @see RequestManager#load(Bitmap)
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadBitmap(@Nullable Bitmap bitmap) {
        // Loads the bitmap into a Drawable builder, as the superclass does. The cast works because
        // the builder is made through the overridden asDrawable and as().
        return (AppRequestBuilder<Drawable>) super.load(bitmap);
    }

    /**
     * @return drawable的一个RequestBuilder
     * @see RequestManager#load(Drawable)
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadDrawable(@Nullable Drawable drawable) {
        return (AppRequestBuilder<Drawable>) super.load(drawable);
    }

    /**
     * @return String的一个RequestBuilder
     * @see RequestManager#load(String)
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadString(@Nullable String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    /**
     * @return Uri的一个RequestBuilder
     * @see RequestManager#load(Uri)
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadUri(@Nullable Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    /**
     * @return File的一个RequestBuilder
     * @see RequestManager#load(File)
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadFile(@Nullable File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    /**
     * @return 资源的一个RequestBuilder
     * @see RequestManager#load(Integer)
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadResId(@DrawableRes @RawRes @Nullable Integer resourceId) {
        // Accepts both drawable and raw resource ids. Passing null is allowed and is handed to
        // Glide unchanged.
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    /**
     * @see RequestManager#load(URL)
     */
    @Deprecated
    @CheckResult
    public AppRequestBuilder<Drawable> loadUrl(@Nullable URL url) {
        // Unlike its siblings, this method carries no @NonNull mark, matching the deprecated URL
        // overload it wraps.
        return (AppRequestBuilder<Drawable>) super.load(url);
    }

    /**
     * @return byte[]的一个RequestBuilder
     * @see RequestManager#load(byte[])
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadBytes(@Nullable byte[] bytes) {
        return (AppRequestBuilder<Drawable>) super.load(bytes);
    }

    /**
     * @return 指定模型的一个RequestBuilder
     * @see RequestManager#load(Object)
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadObject(@Nullable Object object) {
        return (AppRequestBuilder<Drawable>) super.load(object);
    }

    /**
     * @return File的一个RequestBuilder
     * @see RequestManager#downloadOnly()
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<File> requestDownloadOnly() {
        // The builder comes from as(File.class), which here is asClass, so it is an
        // AppRequestBuilder<File>.
        return (AppRequestBuilder<File>) super.downloadOnly();
    }


    /**
     * @return File的一个RequestBuilder
     * @see RequestManager#download(Object)
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<File> downloadObject(@Nullable Object model) {
        // Example trace: download(model) leads to downloadObject, then super.download(model). That
        // calls this.downloadOnly(), which goes to requestDownloadOnly, then super.downloadOnly()
        // and as(File.class). The result is a new AppRequestBuilder carrying the model.
        return (AppRequestBuilder<File>) super.download(model);
    }

    /**
     * @return File的一个RequestBuilder
     * @see RequestManager#asFile()
     */
    @CheckResult
    @NonNull
    public AppRequestBuilder<File> requestFile() {
        return (AppRequestBuilder<File>) super.asFile();
    }

    // RequestManager 的方法都转到上面返回 AppRequestBuilder / AppRequestManager 的方法

    @Override
    @NonNull
    public AppRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        // Each override below forwards one way, to the renamed method. The renamed method then
        // goes to super, so no pair of methods calls each other in a loop.
        return addListener(requestListener);
    }

    @Override
    @NonNull
    public AppRequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    @NonNull
    public AppRequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return setOptions(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> AppRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Routing as() to asClass is what makes the casts in the renamed methods valid.
        return asClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Bitmap> asBitmap() {
        return requestBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> asDrawable() {
        return requestDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<File> asFile() {
        return requestFile();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<GifDrawable> asGif() {
        return requestGif();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<File> download(@Nullable Object model) {
        return downloadObject(model);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<File> downloadOnly() {
        return requestDownloadOnly();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> load(@Nullable File file) {
        return loadFile(file);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return loadResId(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> load(@Nullable Object object) {
        return loadObject(object);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> load(@Nullable String string) {
        return loadString(string);
    }

    @Override
    @Deprecated
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable URL url) {
        return loadUrl(url);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> load(@Nullable byte[] bytes) {
        return loadBytes(bytes);
    }
}
