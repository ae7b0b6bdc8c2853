/*
 * Finds account authenticator services through a registered-services cache. The constructor passes
 * the same action string twice, the "account-authenticator" root tag and a shared XML handler.
 * parseServiceInfo wraps each resolved service in a parcelable parser, which reads the service's
 * styled XML attributes into an AuthenticatorDescription. The XML handler saves a description by
 * its account type alone and restores it as a key-only description.
 */
package com.seltatra.gaia.server.accounts;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.ServiceXmlHandler;
import com.seltatra.gaia.mirror.android.res.internal.styleables.AuthenticatorRes;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AuthenticatorCache
		extends RegisteredServicesCache<AuthenticatorDescription> {

	public static final String TAG = GaiaConstants.tagOf(AuthenticatorCache.class);
	public static String getTag() {
		return TAG;
	}
	/**
	 * The handler has no fields, so a single static instance can be shared by every cache.
	 */
	public static final AuthenticatorXmlHandler SERIALIZER
			= new AuthenticatorXmlHandler();

	public AuthenticatorCache(Context context) {
		super(context, "android.accounts.AccountAuthenticator",
				"android.accounts.AccountAuthenticator",
				"account-authenticator", SERIALIZER);
	}

	@Override
	public MirrorTypeParser<AuthenticatorDescription> parseServiceInfo(ResolveInfo service) {
		return new AuthenticatorDescriptionParser(this, service);
	}

	public static class AuthenticatorDescriptionParser
			extends MirrorTypeParser<AuthenticatorDescription> {

		/**
		 * Rebuilds a parser from a Parcel through the Parcel constructor; which state comes back
		 * depends on what the superclass writes.
		 */
		public static final Parcelable.Creator<AuthenticatorDescriptionParser> CREATOR = new Parcelable.Creator<AuthenticatorDescriptionParser>() {

			@Override
			public AuthenticatorDescriptionParser createFromParcel(Parcel source) {
				return new AuthenticatorDescriptionParser(source);
			}

			@Override
			public AuthenticatorDescriptionParser[] newArray(int size) {
				return new AuthenticatorDescriptionParser[size];
			}

		};

		public AuthenticatorDescriptionParser(Parcel source) {
			super(source);
		}

		public AuthenticatorDescriptionParser(AuthenticatorCache cache, ResolveInfo ri) {
			super(cache, ri);
		}

		@Override
		public AuthenticatorDescription parseServiceAttributes(Resources res,
															   String packageName, AttributeSet attrs) {
			// The indices read below come from the same accountAuthenticator styleable, so they
			// must stay in step with the array obtained here.
			TypedArray sa = res.obtainAttributes(attrs,
					AuthenticatorRes.attrs.accountAuthenticator.styleable().get());
			try {
				String accountType = sa.getString(AuthenticatorRes.attrs.accountAuthenticator.accountType().get());
				// Resource attributes that are absent default to 0, and an absent customTokens
				// defaults to false.
				int labelId = sa.getResourceId(AuthenticatorRes.attrs.accountAuthenticator.label().get(), 0);
				int iconId = sa.getResourceId(AuthenticatorRes.attrs.accountAuthenticator.icon().get(), 0);
				int smallIconId = sa.getResourceId(AuthenticatorRes.attrs.accountAuthenticator.smallIcon().get(), 0);
				int prefId = sa.getResourceId(AuthenticatorRes.attrs.accountAuthenticator.accountPreferences().get(), 0);
				boolean customTokens = sa.getBoolean(AuthenticatorRes.attrs.accountAuthenticator.customTokens().get(), false);
				Logger.log(getTag(), "parse AuthenticatorDesc(accountType:%s) for pkg(%s): label=%d; icon=%d; smallIcon=%d; accountPreferences=%d; customTokens=%b;",
						accountType, packageName,
						labelId, iconId, smallIconId, prefId, customTokens);
				// A service without an account type yields null and is not described. The log line
				// runs first, so such rejected entries still appear in the log.
				if (TextUtils.isEmpty(accountType)) {
					return null;
				}
				return new AuthenticatorDescription(accountType, packageName,
						labelId, iconId, smallIconId, prefId, customTokens);
			} finally {
				// The TypedArray is recycled on every exit path, including the early null return.
				sa.recycle();
			}
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
		}

	}

	public static class AuthenticatorXmlHandler
			implements
			ServiceXmlHandler<AuthenticatorDescription> {

		public AuthenticatorXmlHandler() {
		}

		@Override
		public AuthenticatorDescription parse(XmlPullParser parser) {
			// Only the type attribute is read back, so the rebuilt description is a key built from
			// the account type alone.
			return AuthenticatorDescription.newKey(parser.getAttributeValue(null, "type"));
		}

		@Override
		public void write(AuthenticatorDescription item, XmlSerializer serializer) throws IOException {
			// Mirrors parse: only the account type is written, under the "type" attribute.
			serializer.attribute(null, "type", item.type);
		}

	}

}
