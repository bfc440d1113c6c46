// Stand-in for com.google.android.gms.games.AnnotatedData: get() is the loaded data.
package com.google.android.gms.games;

public final class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
