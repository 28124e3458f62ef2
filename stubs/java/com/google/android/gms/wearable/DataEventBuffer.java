// Stand-in for Play services' DataEventBuffer: the data events handed to onDataChanged, made by a
// run or test.
package com.google.android.gms.wearable;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> events;

    public DataEventBuffer(DataEvent... events) {
        this.events = Collections.unmodifiableList(Arrays.asList(events.clone()));
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
