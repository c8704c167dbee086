package com.melmero.trendsave.util;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A list of at most max elements: adding to a full queue drops the oldest.
 */
public class SweetCircularQueue<E> extends LinkedList<E> {
    private final int max;

    public SweetCircularQueue(int max) {
        this.max = max;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        while (size() > max) {
            removeFirst();
        }
        return true;
    }

    /** A null collection (nothing stored yet) adds nothing. */
    @Override
    public boolean addAll(Collection<? extends E> c) {
        if (c == null) return false;
        for (E e : c) add(e);
        return !c.isEmpty();
    }
}
