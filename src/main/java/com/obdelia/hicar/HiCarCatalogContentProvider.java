/*
 * Exposes files from the app's assets to other apps through a content URI. Only openAssetFile does
 * real work; query, getType, insert, delete and update all throw UnsupportedOperationException.
 * The last path segment of the requested URI names the asset, which is looked up from the assets
 * root.
 */
package com.obdelia.hicar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 加载assets目录中的资源
 */
public class HiCarCatalogContentProvider extends ContentProvider {
    private static final String TAG = "HiCarContentProvider";
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {

        Log.d(TAG, "AssetsGetter: Open asset file, " + uri);

        AssetManager am = getContext().getAssets();
        // Only the last segment is used: for a URI ending in /icons/hicar_keji.png the asset
        // opened is hicar_keji.png at the assets root, and any folders in the URI are ignored.
        String path = uri.getLastPathSegment();

        // A URI with no path segments gives no file name, so FileNotFoundException is thrown.
        if (path == null) {
            throw new FileNotFoundException();
        }
        AssetFileDescriptor afd = null;
        try {
            // AssetManager.openFd needs the asset to be stored uncompressed in the APK; otherwise
            // it throws IOException.
            afd = am.openFd(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When openFd threw, the exception is only printed and null is returned instead of a
        // FileNotFoundException.
        return afd;
    }
}
