/*
 * Checks that a content URI belonging to a guest provider, rewritten by toProxyUri, is answered by
 * that guest provider when queried under the proxy authority. GuestNotes is a minimal provider
 * whose query echoes the path it received, so the returned cursor shows what the proxy forwarded.
 * The proxy provider is created first, then GuestNotes is registered under the guest authority,
 * and only then does the query run.
 */
package com.seltatra.gaia.server;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GaiaGuestContentProviderProxyTest {
    /** A guest's provider: answers a query with the path it was asked for. */
    public static class GuestNotes extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has one column and one row holding the requested path, which the test
            // reads as column 0.
            MatrixCursor cursor = new MatrixCursor(new String[]{"path"});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is exercised; the other operations return null or 0 and are never reached
            // by the test.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aGuestsContentUriIsReachedThroughTheProxyUri() {
        Application app = RuntimeEnvironment.getApplication();
        // Creating the proxy through its controller makes it available to the content resolver
        // before any query is sent to its authority.
        Robolectric.buildContentProvider(GaiaGuestContentProviderProxy.class).create();
        Robolectric.setupContentProvider(GuestNotes.class, "com.guest.app.notes");

        // The original URI has path /notes/1 and query x=y; the expected cursor value "/notes/1"
        // shows the guest provider receives the same path after the proxy hop.
        Uri proxied = GaiaGuestContentProviderProxy.toProxyUri(Uri.parse("content://com.guest.app.notes/notes/1?x=y"));
        assertEquals("com.tencent.mmn.provider.proxy", proxied.getAuthority());
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor cursor = app.getContentResolver().query(proxied, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("/notes/1", cursor.getString(0));
        }
    }
}
