/*
 * Wraps any content URI inside a URI on this app's proxy authority, and serves each provider
 * operation on such a URI by unwrapping it and repeating the operation through this provider's
 * context ContentResolver. toProxyUri puts the whole target URI string, escaped, into the path of
 * a new content URI; fromProxyUri reverses this. Every override first unwraps its URI, logs, then
 * delegates with the other arguments unchanged, so results and exceptions come from the target
 * provider. The authority is built from the package name and held in authorityCache, so toProxyUri
 * needs ClientProcess to already hold a context.
 */
package com.seltatra.gaia.server;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.helper.utils.Logger;

import support.base.data.cache.ValueCache;

import java.io.FileNotFoundException;

/**
 * A ContentProvider used to provide proxy interface
 */
public class GaiaGuestContentProviderProxy extends ContentProvider {
    public static final String TAG = GaiaConstants.tagOf(GaiaGuestContentProviderProxy.class);
    /**
     * Appended to the package name by authorityCache's factory, so package "com.example.app" gives
     * the authority "com.example.app.provider.proxy".
     */
    public static final String PROXY_AUTHORITY_SUFFIX = ".provider.proxy";

    /**
     * Looks the authority up in authorityCache, whose factory builds it from
     * context.getPackageName(), so any context of the same package yields the same string.
     */
    public static String getAuthority(final Context context) {
        return authorityCache.get(context);
    }

    public static Uri toProxyUri(Uri uri) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
        uriBuilder.authority(getAuthority(ClientProcess.getInstance().getContext()));
        // Escaping first turns the target's ':' and '/' into escapes, so the target becomes one
        // path segment instead of being split into path segments of the proxy URI.
        uriBuilder.path(Uri.encode(uri.toString()));
        return uriBuilder.build();
    }

    public static Uri fromProxyUri(Uri uri) {
        String path = Uri.decode(uri.getPath());
        // The builder makes the path absolute because the URI has an authority; without this strip
        // the parsed string would start with "/" and lose its scheme.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return Uri.parse(path);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        Uri targetUri = fromProxyUri(uri);
        return getContext().getContentResolver().bulkInsert(targetUri, values);
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Logger.log(TAG, "call: method=" + (method == null ? "null" : method) + "; arg=" + (arg == null ? "null" : arg));
        return super.call(method, arg, extras);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public Uri canonicalize(@NonNull Uri url) {
        Uri targetUri = fromProxyUri(url);
        Logger.log(TAG, "canonicalize, url=" + url.toString() + "; targetUri=" + targetUri.toString());
        return getContext().getContentResolver().canonicalize(targetUri);
    }

    @Override
    public int delete(@NonNull Uri url, String selection, String[] selectionArgs) {
        Uri targetUri = fromProxyUri(url);
        Logger.log(TAG, "delete: uri=" + (url == null ? "null" : url.toString())
                + "; selection=" + (selection == null ? "null" : selection)
                + "; selectionArgs=" + (selectionArgs == null ? "null" : selectionArgs.toString())
                + "; targetUri=" + targetUri.toString()
        );
        return getContext().getContentResolver().delete(targetUri, selection, selectionArgs);
    }

    @Nullable
    @Override
    public String[] getStreamTypes(@NonNull Uri url, @NonNull String mimeTypeFilter) {
        Uri targetUri = fromProxyUri(url);
        Logger.log(TAG, "getStreamTypes: uri=" + url.toString()
                + "; mimeTypeFilter=" + mimeTypeFilter
                + "; targetUri=" + targetUri.toString()
        );
        return getContext().getContentResolver().getStreamTypes(targetUri, mimeTypeFilter);
    }

    @Override
    public String getType(Uri uri) {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "getType: uri=" + (uri == null ? "null" : uri.toString())
                + "; targetUri=" + targetUri.toString()
        );
        return getContext().getContentResolver().getType(targetUri);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "insert: uri=" + (uri == null ? "null" : uri.toString())
                + "; values=" + (values == null ? "null" : values.toString())
                + "; targetUri=" + targetUri.toString()
        );
        return getContext().getContentResolver().insert(targetUri, values);
    }

    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "openAssetFile2: uri=" + (uri == null ? "null" : uri.toString())
                + "; mode=" + (mode == null ? "null" : mode)
                + "; targetUri=" + targetUri.toString()
        );
        return getContext().getContentResolver().openAssetFileDescriptor(targetUri, mode);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode, @Nullable CancellationSignal signal) throws FileNotFoundException {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "openAssetFile3: uri=" + (uri == null ? "null" : uri.toString())
                + "; mode=" + (mode == null ? "null" : mode)
                + "cancelationSignal=" + (signal == null ? "null" : signal.toString())
                + "; targetUri=" + targetUri.toString()
        );
        return getContext().getContentResolver().openAssetFileDescriptor(targetUri, mode, signal);
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "openFile2: uri=" + (uri == null ? "null" : uri.toString())
                + "; mode=" + (mode == null ? "null" : mode)
                + "; stargetUri=" + (targetUri == null ? "null" : targetUri.toString())
        );
        return getContext().getContentResolver().openFileDescriptor(targetUri, mode);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode, @Nullable CancellationSignal signal) throws FileNotFoundException {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "openFile3: uri=" + (uri == null ? "null" : uri.toString())
                + "; mode=" + (mode == null ? "null" : mode)
                + "; CancellationSignal=" + (signal == null ? "null" : signal.toString())
                + "; targetUri=" + targetUri.toString()
        );
        return getContext().getContentResolver().openFileDescriptor(targetUri, mode, signal);
    }

    @NonNull
    @Override
    public <T> ParcelFileDescriptor openPipeHelper(@NonNull Uri uri, @NonNull String mimeType, @Nullable Bundle opts, @Nullable T args, @NonNull ContentProvider.PipeDataWriter<T> func) throws FileNotFoundException {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "openPipeHelper: uri=" + (uri == null ? "null" : uri.toString())
                + "; mimeType=" + (mimeType == null ? "null" : mimeType)
                + "; targetUri=" + targetUri.toString()
        );
        return super.openPipeHelper(targetUri, mimeType, opts, args, func);
    }

    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(@NonNull Uri uri, @NonNull String mimeTypeFilter, @Nullable Bundle opts) throws FileNotFoundException {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "openTypedAssetFile3: uri=" + (uri == null ? "null" : uri.toString())
                + "; mimeTypeFilter=" + (mimeTypeFilter == null ? "null" : mimeTypeFilter)
                + ";bundle=; targetUri" + targetUri.toString()
        );
        return getContext().getContentResolver().openTypedAssetFileDescriptor(targetUri, mimeTypeFilter, opts);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(@NonNull Uri uri, @NonNull String mimeTypeFilter, @Nullable Bundle opts, @Nullable CancellationSignal signal) throws FileNotFoundException {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "openTypedAssetFile4: uri=" + (uri == null ? "null" : uri.toString())
                + "; mimeTypeFilter=" + (mimeTypeFilter == null ? "null" : mimeTypeFilter)
                + "; bundle=; CancelationSignal=" + (signal == null ? "null" : signal.toString())
                + "; targetUri=" + targetUri.toString()
        );
        return getContext().getContentResolver().openTypedAssetFileDescriptor(targetUri, mimeTypeFilter, opts, signal);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Nullable
    @Override
    public Cursor query(@NonNull Uri url, @Nullable String[] projection, @Nullable Bundle queryArgs, @Nullable CancellationSignal cancellationSignal) {
        Uri targetUri = fromProxyUri(url);
        Logger.log(TAG, "query: uri=" + (url == null ? "null" : url.toString())
                + "; selection=" + (projection == null ? "null" : projection)
                + "; selectionArgs=" + (queryArgs == null ? "null" : queryArgs.toString())
                + "; targetUri" + targetUri.toString()
        );
        return getContext().getContentResolver().query(targetUri, projection, queryArgs, cancellationSignal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "query: uri=" + (uri == null ? "null" : uri.toString())
                + "; selection=" + (selection == null ? "null" : selection)
                + "; selectionArgs=" + (selectionArgs == null ? "null" : selectionArgs.toString())
                + "; projection=" + (projection == null ? "null" : projection.toString())
                + "; sortOrder=" + (sortOrder == null ? "null" : sortOrder)
                + "; targetUri" + targetUri.toString()
        );
        return getContext().getContentResolver().query(targetUri, projection, selection, selectionArgs, sortOrder);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder, @Nullable CancellationSignal cancellationSignal) {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "query: uri=" + (uri == null ? "null" : uri.toString())
                + "; selection=" + (selection == null ? "null" : selection)
                + "; selectionArgs=" + (selectionArgs == null ? "null" : selectionArgs.toString())
                + "; projection=" + (projection == null ? "null" : projection.toString())
                + "; sortOrder=" + (sortOrder == null ? "null" : sortOrder)
                + "; targetUri" + targetUri.toString()
        );
        return getContext().getContentResolver().query(targetUri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public boolean refresh(Uri uri, @Nullable Bundle args, @Nullable CancellationSignal cancellationSignal) {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "refresh, uri=" + uri.toString()
                + "; args=; CancellationSignal=" + (cancellationSignal == null ? "null" : cancellationSignal.toString())
        );
        return getContext().getContentResolver().refresh(targetUri, args, cancellationSignal);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public Uri uncanonicalize(@NonNull Uri url) {
        Uri targetUri = fromProxyUri(url);
        Logger.log(TAG, "canonicalize, url=" + url.toString() + "; targetUri=" + targetUri.toString());
        return getContext().getContentResolver().uncanonicalize(targetUri);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Uri targetUri = fromProxyUri(uri);
        Logger.log(TAG, "update: uri=" + (uri == null ? "null" : uri.toString())
                + "; selection=" + (selection == null ? "null" : selection)
                + "; selectionArgs=" + (selectionArgs == null ? "null" : selectionArgs.toString())
                + "; values=" + (values == null ? "null" : values.toString())
                + "; targetUri=" + targetUri.toString()
        );
        return getContext().getContentResolver().update(targetUri, values, selection, selectionArgs);
    }

    // Caches the proxy authority per context: "<package name>.provider.proxy"
    public final static ValueCache<String, Context> authorityCache = new ValueCache<>(
            context -> context.getPackageName() + PROXY_AUTHORITY_SUFFIX);
}
