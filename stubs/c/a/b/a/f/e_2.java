// Stand-in for the Play services task OnSuccessListener, under the short name c.a.b.a.f.e_2.
package c.a.b.a.f;

public interface e_2<T> {
    void b(T result);
}
