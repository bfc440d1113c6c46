// Stand-in for com.google.android.gms.games.AnnotatedData, under the short name b_2 the code uses:
// a() is the loaded data.
package com.google.android.gms.games;

public final class b_2<T> {

    private final T data;

    b_2(T data) {
        this.data = data;
    }

    public T a() {
        return data;
    }
}
