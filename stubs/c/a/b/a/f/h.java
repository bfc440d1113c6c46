// Stand-in for the Play services Task, under the short name c.a.b.a.f.h the code uses. The
// stand-in sign-in and games clients answer at once, so a task is complete when made, with a
// result or an exception, and its listeners run immediately.
package c.a.b.a.f;

import android.app.Activity;

public final class h<T> {

    private final T result;
    private final Exception exception;

    private h(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> h<T> forResult(T result) {
        return new h<>(result, null);
    }

    public static <T> h<T> forException(Exception exception) {
        return new h<>(null, exception);
    }

    /**
     * The result; a failed task throws its exception wrapped in a RuntimeException.
     */
    public T m() {
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public boolean p() {
        return exception == null;
    }

    public Exception l() {
        return exception;
    }

    /**
     * The continuation's return value as a successful task, or a failed task if it throws.
     */
    public <R> h<R> h(a_2<T, R> continuation) {
        try {
            return forResult(continuation.a(this));
        } catch (Exception e) {
            return forException(e);
        }
    }

    public h<T> c(c_2<T> listener) {
        listener.a(this);
        return this;
    }

    public h<T> b(Activity activity, c_2<T> listener) {
        listener.a(this);
        return this;
    }

    public h<T> f(e_2<? super T> listener) {
        if (p()) {
            listener.b(result);
        }
        return this;
    }

    public h<T> d(d_2 listener) {
        if (!p()) {
            listener.c(exception);
        }
        return this;
    }
}
