/*
 * Implements each operation of ax by forwarding its arguments unchanged to the static method of az
 * with the same name and parameter types, and returns az's result where there is one. The class
 * has no fields and adds no logic of its own, so every result, and any handling of null, comes
 * from az.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

class ar extends ax {
    /**
     * The result of az.u is returned as it is, with no cast.
     */
    @Override
    public Object u(Object o) {
        return az.u(o);
    }

    /**
     * a has three overloads, taking an int, a Rect or a boolean; each one forwards to the az
     * overload with the same second parameter type, which the compiler picks from the declared
     * type.
     */
    @Override
    public void a(Object o, int i) {
        az.a(o, i);
    }

    /**
     * d has four overloads, taking a View, a Rect, a CharSequence or a boolean. Each forwards to
     * the matching az overload, which is fixed at compile time by the declared parameter type.
     */
    @Override
    public void d(Object o, View view) {
        az.d(o, view);
    }

    @Override
    public int v(Object o) {
        return az.v(o);
    }

    @Override
    public void a(Object o, Rect rect) {
        az.a(o, rect);
    }

    @Override
    public void b(Object o, Rect rect) {
        az.b(o, rect);
    }

    @Override
    public CharSequence w(Object o) {
        return az.w(o);
    }

    @Override
    public CharSequence x(Object o) {
        return az.x(o);
    }

    @Override
    public CharSequence y(Object o) {
        return az.y(o);
    }

    @Override
    public CharSequence z(Object o) {
        return az.z(o);
    }

    @Override
    public boolean A(Object o) {
        return az.A(o);
    }

    @Override
    public boolean B(Object o) {
        return az.B(o);
    }

    @Override
    public boolean C(Object o) {
        return az.C(o);
    }

    @Override
    public boolean D(Object o) {
        return az.D(o);
    }

    @Override
    public boolean E(Object o) {
        return az.E(o);
    }

    @Override
    public boolean F(Object o) {
        return az.F(o);
    }

    @Override
    public boolean G(Object o) {
        return az.G(o);
    }

    @Override
    public boolean H(Object o) {
        return az.H(o);
    }

    @Override
    public boolean I(Object o) {
        return az.I(o);
    }

    @Override
    public boolean J(Object o) {
        return az.J(o);
    }

    @Override
    public void c(Object o, Rect rect) {
        az.c(o, rect);
    }

    @Override
    public void d(Object o, Rect rect) {
        az.d(o, rect);
    }

    /**
     * Because d, e and f each take both a CharSequence and a View, a caller passing a bare null as
     * the second argument to any of them does not compile, since more than one overload then
     * applies.
     */
    @Override
    public void d(Object o, CharSequence sequence) {
        az.d(o, sequence);
    }

    @Override
    public void a(Object o, boolean z) {
        az.a(o, z);
    }

    /**
     * e and f each have three overloads, taking a CharSequence, a boolean or a View, and forward
     * in the same way.
     */
    @Override
    public void e(Object o, CharSequence sequence) {
        az.e(o, sequence);
    }

    @Override
    public void b(Object o, boolean z) {
        az.b(o, z);
    }

    @Override
    public void c(Object o, boolean z) {
        az.c(o, z);
    }

    @Override
    public void d(Object o, boolean z) {
        az.d(o, z);
    }

    @Override
    public void e(Object o, boolean z) {
        az.e(o, z);
    }

    @Override
    public void f(Object o, CharSequence sequence) {
        az.f(o, sequence);
    }

    @Override
    public void e(Object o, View view) {
        az.e(o, view);
    }

    @Override
    public void f(Object o, boolean z) {
        az.f(o, z);
    }

    @Override
    public void g(Object o, boolean z) {
        az.g(o, z);
    }

    @Override
    public void f(Object o, View view) {
        az.f(o, view);
    }

    /**
     * K takes only the object and returns nothing, matching az.K.
     */
    @Override
    public void K(Object o) {
        az.K(o);
    }
}
