/*
 * Replacement for androidlinq's Stream (see Linq.java): a sequence that can be filtered, ordered
 * and copied into a new list.
 */
package br.com.zbra.androidlinq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class Stream<T> implements Iterable<T> {

    public interface Predicate<T> {
        boolean apply(T value);
    }

    public interface Selector<T, R> {
        R select(T value);
    }

    final List<T> items;

    Stream(List<T> items) {
        this.items = items;
    }

    public Stream<T> where(Predicate<T> predicate) {
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (predicate.apply(item)) {
                kept.add(item);
            }
        }
        return new Stream<>(kept);
    }

    /** The first element; throws NoSuchElementException when there is none. */
    public T first() {
        if (items.isEmpty()) {
            throw new NoSuchElementException("The stream is empty");
        }
        return items.get(0);
    }

    /** A stable ascending order by the selected key. */
    public <R extends Comparable<R>> Stream<T> orderBy(final Selector<T, R> selector) {
        List<T> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return selector.select(a).compareTo(selector.select(b));
            }
        });
        return new Stream<>(sorted);
    }

    public List<T> toList() {
        return new ArrayList<>(items);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
