// Stand-in for Play services' Wearable entry point: the API a client adds (always connects) and
// the Node and Message APIs backed by WearableNetwork.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final Api API = new Api("Wearable.API", false);
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    private Wearable() {
    }
}
