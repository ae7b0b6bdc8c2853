/*
 * Three lifecycle hooks a custom event implements: destroy, pause and resume.
 */
package com.google.android.gms.ads.mediation.customevent;

/**
 * These are lifecycle hooks only. The interface itself imposes no call order.
 */
public interface CustomEvent {

    void onDestroy();

    void onPause();

    void onResume();
}
