/*
 * Declares the calls of a measurement service over Android's Binder IInterface, so every method
 * throws RemoteException when the cross-process call fails. Most calls take a zzp metadata
 * argument beside the data they act on. The ForApp and FromApp variants, and getEventBundleBytes,
 * name the app or package as a string instead. The queries return lists of zzkg or zzaa values.
 */
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IMeasurementService extends IInterface {
  /**
   * The result may be null, so callers must check it before iterating.
   */
  @androidx.annotation.Nullable
  List<zzkg> getUserProperties(
      zzp metadata, boolean retrieveInternalProperties
  ) throws RemoteException;

  String getAppInstanceId(zzp metadata) throws RemoteException;

  void clearConditionalUserProperty(zzaa userProperty) throws RemoteException;

  void registerAppInstall(zzp metadata) throws RemoteException;

  void updateAppMetadata(zzp metadata) throws RemoteException;

  void setUserProperty(zzkg property, zzp metadata) throws RemoteException;

  void logEvent(zzas event, zzp metadata) throws RemoteException;

  List<zzkg> queryUserPropertiesFromApp(
      String appName,
      @androidx.annotation.Nullable String eventName,
      @androidx.annotation.Nullable String propertyName,
      boolean retrieveInternalProperties
  ) throws RemoteException;

  /**
   * May return null instead of a byte array, so callers must handle that case.
   */
  @androidx.annotation.Nullable byte[] getEventBundleBytes(zzas event, String packageName)
      throws RemoteException;

  /**
   * Unlike getUserProperties, the zzp metadata comes last here, after the two nullable filter
   * strings.
   */
  List<zzkg> queryUserProperties(
      @androidx.annotation.Nullable String appName,
      @androidx.annotation.Nullable String eventName,
      boolean retrieveInternalProperties,
      zzp metadata
  ) throws RemoteException;

  List<zzaa> queryConditionalUserPropertiesForApp(
      String packageName,
      @androidx.annotation.Nullable String origin,
      @androidx.annotation.Nullable String name
  ) throws RemoteException;

  void logEventForApp(zzas event, String appName, @androidx.annotation.Nullable String eventName)
      throws RemoteException;

  void resetAppData(zzp metadata) throws RemoteException;

  void disconnectApp(zzp metadata) throws RemoteException;

  void setDefaultEventParameters(Bundle eventParameters, zzp metadata)
      throws RemoteException;

  /**
   * Takes no zzp; packageName and eventName may be null, while phoneName carries no nullable
   * annotation.
   */
  void recordEventTimestamp(
      long timestamp,
      @androidx.annotation.Nullable String packageName,
      @androidx.annotation.Nullable String eventName,
      String phoneName
  ) throws RemoteException;

  void setConditionalUserProperty(zzaa userProperty, zzp metadata)
      throws RemoteException;

  List<zzaa> queryConditionalUserProperties(
      @androidx.annotation.Nullable String appName,
      @androidx.annotation.Nullable String eventName,
      zzp metadata
  ) throws RemoteException;
}
