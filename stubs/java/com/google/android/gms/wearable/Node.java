// Stand-in for Play services' wearable Node: a connected watch, made by a run or test.
package com.google.android.gms.wearable;

public final class Node {

    private final String id;
    private final String displayName;

    public Node(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "Node{id=" + id + ", displayName=" + displayName + "}";
    }
}
