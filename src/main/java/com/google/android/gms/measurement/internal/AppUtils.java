package com.google.android.gms.measurement.internal;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Utilities for measurement to create app ids. */
public final class AppUtils {

  /** Reads the google_app_id string resource; returns null if it is missing. */
  @Deprecated
  public static String getAppIdFromResources(Context context, String packageName) {
    // Only Resources.NotFoundException maps to null; other exceptions propagate.
    try {
      com.google.android.gms.common.internal.llIIIl1I1I resources =
          new com.google.android.gms.common.internal.llIIIl1I1I(context);
      return resources.lIIIl11ll11("google_app_id");
    } catch (Resources.NotFoundException e) {
      return null;
    }
  }

  /** Looks up the google_app_id value for the given resources. */
  public static String getAppId(Context context, String packageName, String gmpAppId) {
    com.google.android.gms.common.internal.IIll11IIII.lIIIl11ll11(context);
    // if the explicitly provided gmp app id is null or empty, fall back to one derived from the context
    if (TextUtils.isEmpty(gmpAppId)) {
      gmpAppId = I11l11l1111.lIIIl11ll11(context);
    }
    return I11l11l1111.lIIIl11ll11("google_app_id", context.getResources(), gmpAppId);
  }

  /** Uses serialization to create a deep copy of objects. */
  public static Object deepCopy(Object value) {
    // A null result comes both from null input and from a failed round trip.
    if (value == null) {
      return null;
    }

    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = null;
      ObjectInputStream ois = null;
      try {
        // The whole object graph must be Serializable, or writeObject throws
        // NotSerializableException and null is returned.
        oos = new ObjectOutputStream(bos);
        oos.writeObject(value);
        // Flush before toByteArray so buffered data reaches bos and the reader sees the complete
        // stream.
        oos.flush();
        ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
        return ois.readObject();
      } finally {
        if (oos != null) {
          oos.close();
        }
        if (ois != null) {
          ois.close();
        }
      }
    } catch (IOException | ClassNotFoundException e) {
      // Serialization failed; fall through and return null.
    }
    return null;
  }

  /** Searches through an array to find a particular value and returns the matching replacement. */
  public static String findMatchingValue(String valueToLookFor, String[] where, String[] replaceWith) {
    com.google.android.gms.common.internal.IIll11IIII.lIIIl11ll11(where);
    com.google.android.gms.common.internal.IIll11IIII.lIIIl11ll11(replaceWith);
    // Only the first min(length) pairs are searched: where {"a","b","c"} with replaceWith
    // {"x","y"} maps "c" to null.
    int maxLength = Math.min(where.length, replaceWith.length);
    for (int i = 0; i < maxLength; i++) {
      String valueToConsider = where[i];
      // A null key matches a null entry, and the first match wins.
      if ((valueToLookFor == null && valueToConsider == null)
          || (valueToLookFor != null && valueToLookFor.equals(valueToConsider))) {
        return replaceWith[i];
      }
    }
    return null;
  }
}
