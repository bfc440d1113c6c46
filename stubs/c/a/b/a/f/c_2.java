// Stand-in for the Play services task OnCompleteListener, under the short name c.a.b.a.f.c_2.
package c.a.b.a.f;

public interface c_2<T> {
    void a(h<T> task);
}
