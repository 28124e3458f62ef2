// Stand-in for Play services' NodeApi: the connected nodes are those in
// WearableNetwork.connectedNodes.
package com.google.android.gms.wearable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Ignores the client and always reports success; in Play services NodeApi is an interface that
 * also offers getLocalNode.
 */
public final class NodeApi {

    public interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    NodeApi() {
    }

    /** Answers a snapshot of WearableNetwork.connectedNodes. */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<>(WearableNetwork.connectedNodes);
        return new PendingResult<>(new NodesResult(nodes));
    }

    private static final class NodesResult implements GetConnectedNodesResult {
        private final List<Node> nodes;

        NodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        @Override
        public List<Node> getNodes() {
            return nodes;
        }

        @Override
        public Status getStatus() {
            return new Status(ConnectionResult.SUCCESS);
        }
    }
}
