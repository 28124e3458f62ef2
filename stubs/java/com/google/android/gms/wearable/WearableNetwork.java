// Stand-in only, not a Play services class: the watches a run or test connects, and every message
// path the app sends to them, shared by NodeApi and MessageApi.
package com.google.android.gms.wearable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WearableNetwork {

    /** The connected watches, empty by default: add with connectedNodes.add(new Node(id, name)). */
    public static final List<Node> connectedNodes = new CopyOnWriteArrayList<>();

    /** Every path passed to MessageApi.sendMessage, in order. */
    public static final List<String> sentPaths = new CopyOnWriteArrayList<>();

    private WearableNetwork() {
    }
}
