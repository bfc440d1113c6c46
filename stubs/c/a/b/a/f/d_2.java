// Stand-in for the Play services task OnFailureListener, under the short name c.a.b.a.f.d_2.
package c.a.b.a.f;

public interface d_2 {
    void c(Exception e);
}
