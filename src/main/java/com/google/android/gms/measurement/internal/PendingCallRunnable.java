/*
 * Deferred task that first calls ll11II1lIIllI on the service's l1IIlI11l1II, then passes event
 * and metadata to one of two methods, chosen by whether event.zza() is null.
 */
package com.google.android.gms.measurement.internal;

final class PendingCallRunnable implements Runnable {
  final zzp metadata;
  final zzkg event;
  final I1Il11I1llII service;

  @Override
  public final void run() {
    service.l1IIlI11l1II.ll11II1lIIllI();
    if (event.zza() == null) {
      service.l1IIlI11l1II.IlIl1I111IIII(event, metadata);
    } else {
      service.l1IIlI11l1II.lIIIl11ll11(event, metadata);
    }
  }

  PendingCallRunnable(I1Il11I1llII accessor, zzkg event, zzp data) {
    super();
    service = accessor;
    this.event = event;
    metadata = data;
  }
}
