// Stand-in for the Play services task Continuation, under the short name c.a.b.a.f.a_2.
package c.a.b.a.f;

public interface a_2<T, R> {
    R a(h<T> task) throws Exception;
}
