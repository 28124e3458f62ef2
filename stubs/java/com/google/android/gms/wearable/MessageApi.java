// Stand-in for Play services' MessageApi: sendMessage records the path in
// WearableNetwork.sentPaths and always succeeds.
package com.google.android.gms.wearable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class MessageApi {

    /** The Status (from Result) tells whether the message was sent. */
    public interface SendMessageResult extends Result {
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        WearableNetwork.sentPaths.add(path);
        return new PendingResult<>(new SentResult());
    }

    private static final class SentResult implements SendMessageResult {
        @Override
        public Status getStatus() {
            return new Status(ConnectionResult.SUCCESS);
        }
    }
}
