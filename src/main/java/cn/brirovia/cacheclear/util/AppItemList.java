/*
 * A single process-wide list of AppItem entries, reached through getInstance. add, clear, get and
 * size each lock on the inner list, so single calls from different threads don't interleave.
 */
package cn.brirovia.cacheclear.util;

import java.util.ArrayList;

public class AppItemList {
    private ArrayList<AppItem> items = null;
    private static AppItemList instance = null;
    private AppItemList () {
        items = new ArrayList<AppItem>();
    }

    public static AppItemList getInstance() {
        if (instance == null) {
            instance = new AppItemList();
        }
        return instance;
    }

    public void add(AppItem po) {
        synchronized(items) {
            items.add(po);
        }
    }
    public void clear() {
        synchronized(items) {
            items.clear();
        }
    }

    /**
     * An index outside 0..size()-1 throws IndexOutOfBoundsException. Calling size() and then get()
     * takes two separate locks, so another thread can clear the list in between.
     */
    public AppItem get(int index) {
        synchronized(items) {
            return items.get(index);
        }
    }

    public int size() {
        synchronized(items) {
            return items.size();
        }
    }
}
