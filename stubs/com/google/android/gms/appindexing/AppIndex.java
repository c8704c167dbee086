// Stand-in for Google's App Indexing API (com.google.android.gms:play-services-appindexing, not served by any
// registry). The indexing service is not on this device: the API's client never connects (it reports
// SERVICE_MISSING), and start/end answer API_NOT_CONNECTED unless the client is connected.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class AppIndex {

    public interface AppIndexApiInterface {
        PendingResult<Status> start(GoogleApiClient client, Action action);

        PendingResult<Status> end(GoogleApiClient client, Action action);
    }

    public static final AppIndexApiInterface AppIndexApi = new AppIndexApiInterface() {
        @Override
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            // The action is ignored and nothing is recorded, so the status only mirrors
            // client.isConnected(); the library sends the action to the indexing service in Play
            // services.
            return record(client);
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            return record(client);
        }
    };

    private static PendingResult<Status> record(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(new Status(client.isConnected()
                ? CommonStatusCodes.SUCCESS : CommonStatusCodes.API_NOT_CONNECTED));
    }

    public static final Api<Api.ApiOptions.NoOptions> APP_INDEX_API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<MissingServiceClient, Api.ApiOptions.NoOptions>() {
                @Override
                public MissingServiceClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener listener) {
                    return new MissingServiceClient(looper);
                }
            }, new Api.ClientKey<MissingServiceClient>());

    /** A client of a service that is not installed: every connection attempt fails. */
    static final class MissingServiceClient implements Api.Client {
        private final Handler handler;

        MissingServiceClient(Looper looper) {
            handler = new Handler(looper);
        }

        /** Reported on the client's own thread, as Play services require. */
        @Override public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // Every connect attempt in this stub ends in SERVICE_MISSING, and isConnected below
            // stays false, so no client holding this API ever reaches the service; the library's
            // client binds to Play services instead.
            handler.post(new Runnable() {
                @Override public void run() {
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            });
        }
        @Override public void disconnect() { }
        @Override public void disconnect(String reason) { }
        @Override public boolean isConnected() { return false; }
        @Override public boolean isConnecting() { return false; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Intent getSignInIntent() { return null; }
        @Override public IBinder getServiceBrokerBinder() { return null; }
        @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
        @Override public String getLastDisconnectMessage() { return null; }
        @Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { }
        @Override public boolean providesSignIn() { return false; }
        @Override public boolean requiresAccount() { return false; }
        @Override public boolean requiresGooglePlayServices() { return false; }
        @Override public boolean requiresSignIn() { return false; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
    }
}
