/*
 * Replacement for the androidlinq library (br.com.zbra.androidlinq), written for this project
 * with the members the app calls: Linq.stream(list) with where, first, orderBy and toList.
 */
package br.com.zbra.androidlinq;

import java.util.ArrayList;
import java.util.List;

public final class Linq {

    private Linq() {
    }

    public static <T> Stream<T> stream(List<T> list) {
        return new Stream<>(new ArrayList<>(list));
    }
}
