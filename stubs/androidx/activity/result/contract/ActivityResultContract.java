// Stand-in for AndroidX ActivityResultContracts: 2 = RequestPermission, 3 = StartActivityForResult.
package androidx.activity.result.contract;

public final class ActivityResultContract {
    public final int kind;

    public ActivityResultContract(int kind) {
        this.kind = kind;
    }
}
