/*
 * Publishes a do-nothing content provider whose one working entry point is call(), which hands
 * back the binder of this process's application thread when asked with the method name
 * "_GAIA|_init_process_". The data operations (query, insert, update, delete, getType) return null
 * or 0, so only call() carries information out. call() reads the shared ClientProcess singleton
 * twice: first its dying flag, which can refuse the request, then its application thread, which
 * supplies the returned binder. The nested Guest classes add nothing of their own: each is a
 * separate class name that inherits every behavior unchanged.
 */
package com.seltatra.gaia.client.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.helper.compat.BundleCompat;
import com.seltatra.gaia.helper.utils.Logger;

/**
 * Stub content provider called to initialize a guest process; each nested Guest class is a separate provider.
 */
public class GuestInitializerProvider extends ContentProvider {
	/**
	 * Log tag shared by this class and every nested Guest subclass, since they all inherit it
	 * instead of defining their own.
	 */
	public static final String TAG = GaiaConstants.tagOf(GuestInitializerProvider.class);

	/**
	 * Returning true reports to Android that the provider loaded; the only work here is a log line
	 * naming the concrete class, which tells the Guest subclasses apart in the log.
	 */
	@Override
	public boolean onCreate() {
		Logger.info(TAG, "StubContentProvider.onCreate() for " + getClass().getCanonicalName());

		return true;
	}

	/**
	 * No MIME types are served, so every URI gets null.
	 */
	@Override
	public String getType(@NonNull Uri uri) {
		return null;
	}

	/**
	 * Inserts are ignored: nothing is stored and null is returned in place of a new row URI.
	 */
	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * Updates change nothing, so the affected-row count is always 0.
	 */
	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		return 0;
	}

	/**
	 * Deletes remove nothing and likewise report 0 rows.
	 */
	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Queries return null rather than an empty cursor, so callers must not expect a cursor from
	 * this provider.
	 */
	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
						String sortOrder) {
		return null;
	}

	/**
	 * Returns a bundle holding the binder of this process's application thread.
	 */
	private Bundle onProcessStarted(Bundle extras) {
		// The extras are only logged and never read, so a null extras bundle is harmless here.
		Logger.debug(TAG, "onProcessStarted() called on process(%s) with extras: %s",
				ClientProcess.getInstance().getProcessName(), extras);
		// A fresh bundle is built on every call, so separate callers never share the returned
		// object.
		Bundle bundle = new Bundle();
		// The binder comes from ClientProcess's application thread; whoever reads the bundle has
		// to use this same key string to find it.
		BundleCompat.putBinder(bundle, "GaiaKey@_process_client_", ClientProcess.getInstance().getAppThread().asBinder());
		return bundle;
	}

	/**
	 * Requests are dispatched on the method string alone, and arg is used only in the log line.
	 * For example, method "_GAIA|_init_process_" on a live process returns the binder bundle,
	 * while any other method, or any method once the process is dying, returns null.
	 */
	@Override
	public Bundle call(@NonNull String method, String arg, Bundle extras) {
		Logger.verbose(TAG, "call initGuestProcess method:", method, " arg:", arg);
		// The dying check runs before the method name is compared, so a process that is shutting
		// down hands out no binder even for the init request.
		if (ClientProcess.getInstance().isDying()) {
			return null;
		} else if ("_GAIA|_init_process_".equals(method)) {
			return onProcessStarted(extras);
		} else {
			// Unknown method names are not rejected with an error; the caller simply receives
			// null.
			return null;
		}
	}

	/**
	 * Guest0 through Guest63 are 64 empty subclasses; each gives a distinct class name with
	 * identical behavior, and its own name shows up in the onCreate log line.
	 */
	public static class Guest0 extends GuestInitializerProvider {

	}
	public static class Guest1 extends GuestInitializerProvider {

	}
	public static class Guest2 extends GuestInitializerProvider {

	}
	public static class Guest3 extends GuestInitializerProvider {

	}
	public static class Guest4 extends GuestInitializerProvider {

	}

	public static class Guest5 extends GuestInitializerProvider {

	}

	public static class Guest6 extends GuestInitializerProvider {

	}

	public static class Guest7 extends GuestInitializerProvider {

	}

	public static class Guest8 extends GuestInitializerProvider {

	}

	public static class Guest9 extends GuestInitializerProvider {

	}

	public static class Guest10 extends GuestInitializerProvider {

	}

	public static class Guest11 extends GuestInitializerProvider {

	}

	public static class Guest12 extends GuestInitializerProvider {

	}

	public static class Guest13 extends GuestInitializerProvider {

	}

	public static class Guest14 extends GuestInitializerProvider {

	}

	public static class Guest15 extends GuestInitializerProvider {

	}

	public static class Guest16 extends GuestInitializerProvider {

	}

	public static class Guest17 extends GuestInitializerProvider {

	}

	public static class  Guest18 extends GuestInitializerProvider {

	}

	public static class  Guest19 extends GuestInitializerProvider {

	}

	public static class Guest20 extends GuestInitializerProvider {

	}

	public static class Guest21 extends GuestInitializerProvider {

	}

	public static class Guest22 extends GuestInitializerProvider {

	}

	public static class Guest23 extends GuestInitializerProvider {

	}

	public static class Guest24 extends GuestInitializerProvider {

	}

	public static class Guest25 extends GuestInitializerProvider {

	}

	public static class Guest26 extends GuestInitializerProvider {

	}

	public static class Guest27 extends GuestInitializerProvider {

	}

	public static class Guest28 extends GuestInitializerProvider {

	}

	public static class Guest29 extends GuestInitializerProvider {

	}

	public static class  Guest30 extends GuestInitializerProvider {

	}

	public static class  Guest31 extends GuestInitializerProvider {

	}

	public static class Guest32 extends GuestInitializerProvider {

	}

	public static class Guest33 extends GuestInitializerProvider {

	}

	public static class Guest34 extends GuestInitializerProvider {

	}

	public static class Guest35 extends GuestInitializerProvider {

	}

	public static class Guest36 extends GuestInitializerProvider {

	}

	public static class Guest37 extends GuestInitializerProvider {

	}

	public static class Guest38 extends GuestInitializerProvider {

	}

	public static class Guest39 extends GuestInitializerProvider {

	}

	public static class  Guest40 extends GuestInitializerProvider {

	}

	public static class  Guest41 extends GuestInitializerProvider {

	}

	public static class Guest42 extends GuestInitializerProvider {

	}

	public static class Guest43 extends GuestInitializerProvider {

	}

	public static class Guest44 extends GuestInitializerProvider {

	}

	public static class Guest45 extends GuestInitializerProvider {

	}

	public static class Guest46 extends GuestInitializerProvider {

	}

	public static class Guest47 extends GuestInitializerProvider {

	}

	public static class Guest48 extends GuestInitializerProvider {

	}

	public static class Guest49 extends GuestInitializerProvider {

	}

	public static class  Guest50 extends GuestInitializerProvider {

	}

	public static class  Guest51 extends GuestInitializerProvider {

	}

	public static class Guest52 extends GuestInitializerProvider {

	}

	public static class Guest53 extends GuestInitializerProvider {

	}

	public static class Guest54 extends GuestInitializerProvider {

	}

	public static class Guest55 extends GuestInitializerProvider {

	}

	public static class Guest56 extends GuestInitializerProvider {

	}

	public static class Guest57 extends GuestInitializerProvider {

	}

	public static class Guest58 extends GuestInitializerProvider {

	}

	public static class Guest59 extends GuestInitializerProvider {

	}

	public static class Guest60 extends GuestInitializerProvider {

	}

	public static class Guest61 extends GuestInitializerProvider {

	}

	public static class  Guest62 extends GuestInitializerProvider {

	}

	public static class  Guest63 extends GuestInitializerProvider {

	}

	/**
	 * A second run, Guest200 through Guest250, adds 51 more empty subclasses of the same kind, so
	 * the file declares 115 in all; any new one only needs to extend this class.
	 */
	public static class Guest200 extends GuestInitializerProvider {

	}

	public static class Guest201 extends GuestInitializerProvider {

	}

	public static class Guest202 extends GuestInitializerProvider {

	}

	public static class Guest203 extends GuestInitializerProvider {

	}

	public static class Guest204 extends GuestInitializerProvider {

	}

	public static class Guest205 extends GuestInitializerProvider {

	}

	public static class Guest206 extends GuestInitializerProvider {

	}

	public static class Guest207 extends GuestInitializerProvider {

	}

	public static class Guest208 extends GuestInitializerProvider {

	}

	public static class Guest209 extends GuestInitializerProvider {

	}

	public static class  Guest210 extends GuestInitializerProvider {

	}

	public static class  Guest211 extends GuestInitializerProvider {

	}

	public static class Guest212 extends GuestInitializerProvider {

	}

	public static class Guest213 extends GuestInitializerProvider {

	}

	public static class Guest214 extends GuestInitializerProvider {

	}

	public static class Guest215 extends GuestInitializerProvider {

	}

	public static class Guest216 extends GuestInitializerProvider {

	}

	public static class Guest217 extends GuestInitializerProvider {

	}

	public static class Guest218 extends GuestInitializerProvider {

	}

	public static class Guest219 extends GuestInitializerProvider {

	}

	public static class  Guest220 extends GuestInitializerProvider {

	}

	public static class  Guest221 extends GuestInitializerProvider {

	}

	public static class Guest222 extends GuestInitializerProvider {

	}

	public static class Guest223 extends GuestInitializerProvider {

	}

	public static class Guest224 extends GuestInitializerProvider {

	}

	public static class Guest225 extends GuestInitializerProvider {

	}

	public static class Guest226 extends GuestInitializerProvider {

	}

	public static class Guest227 extends GuestInitializerProvider {

	}

	public static class Guest228 extends GuestInitializerProvider {

	}

	public static class Guest229 extends GuestInitializerProvider {

	}

	public static class  Guest230 extends GuestInitializerProvider {

	}

	public static class  Guest231 extends GuestInitializerProvider {

	}

	public static class Guest232 extends GuestInitializerProvider {

	}

	public static class Guest233 extends GuestInitializerProvider {

	}

	public static class Guest234 extends GuestInitializerProvider {

	}

	public static class Guest235 extends GuestInitializerProvider {

	}

	public static class Guest236 extends GuestInitializerProvider {

	}

	public static class Guest237 extends GuestInitializerProvider {

	}

	public static class Guest238 extends GuestInitializerProvider {

	}

	public static class Guest239 extends GuestInitializerProvider {

	}

	public static class  Guest240 extends GuestInitializerProvider {

	}

	public static class  Guest241 extends GuestInitializerProvider {

	}

	public static class Guest242 extends GuestInitializerProvider {

	}

	public static class Guest243 extends GuestInitializerProvider {

	}

	public static class Guest244 extends GuestInitializerProvider {

	}

	public static class Guest245 extends GuestInitializerProvider {

	}

	public static class Guest246 extends GuestInitializerProvider {

	}

	public static class Guest247 extends GuestInitializerProvider {

	}

	public static class Guest248 extends GuestInitializerProvider {

	}

	public static class Guest249 extends GuestInitializerProvider {

	}

	/**
	 * Guest250 closes the second run and, like the others, overrides nothing.
	 */
	public static class  Guest250 extends GuestInitializerProvider {

	}

}
