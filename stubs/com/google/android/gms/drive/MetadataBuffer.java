/*
 * Stand-in for Google Play services' MetadataBuffer (play-services-drive is not served here): the
 * files a query found, newest first, all in one page. release() empties it.
 */
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MetadataBuffer implements Iterable<Metadata> {

    private final List<Metadata> mItems;

    MetadataBuffer(List<Metadata> items) {
        mItems = new ArrayList<>(items);
    }

    /** The file at the given index; IndexOutOfBoundsException past the end. */
    public Metadata get(int index) {
        return mItems.get(index);
    }

    @Override
    public Iterator<Metadata> iterator() {
        return mItems.iterator();
    }

    /** The token of the next page: null, since every match is in this one. */
    public String getNextPageToken() {
        return null;
    }

    /** Frees the buffer; it is empty afterwards. */
    public void release() {
        mItems.clear();
    }
}
