// Stand-in for AndroidX ActivityResultContracts: 2 = RequestPermission, 3 = StartActivityForResult.
package androidx.fragment.app;

public final class h0 {
    public final int a;

    public h0(int a) {
        this.a = a;
    }
}
