/*
 * Hosts a sync adapter whose every run, whatever the account, authority or extras, calls
 * SuperBoostService.wake with the reason sync_account. No data is transferred and the SyncResult
 * is left untouched.
 */
package com.zenberia.multispace.service.alive;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.zenberia.multispace.service.SuperBoostService;

/**
 * The sync adapter of KeepAliveHelper's account on the daemon provider. A sync moves no data: it
 * only wakes the keep-alive service.
 */
public class SyncAdapterService extends Service {

    private SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built on the application context in onCreate, so the adapter does not hold the service
        // itself. onBind returns the adapter's binder.
        syncAdapter = new SyncAdapter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    private static class SyncAdapter extends AbstractThreadedSyncAdapter {

        SyncAdapter(Context context) {
            // The true argument asks the framework to auto-initialize the adapter.
            super(context, true);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                                  SyncResult syncResult) {
            SuperBoostService.wake(getContext(), "sync_account");
        }
    }
}
