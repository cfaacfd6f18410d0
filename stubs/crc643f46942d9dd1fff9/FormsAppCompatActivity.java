// Stand-in for Xamarin.Forms' FormsAppCompatActivity Java peer (the Xamarin.Forms runtime is not
// part of this project): an AppCompatActivity with the constructors and GC hooks its subclasses use.
package crc643f46942d9dd1fff9;

import androidx.appcompat.app.AppCompatActivity;

public class FormsAppCompatActivity extends AppCompatActivity implements mono.android.IGCUserPeer {
    public FormsAppCompatActivity() {
        super();
    }

    public FormsAppCompatActivity(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Empty, while Xamarin's Java peers keep obj in a list until cleared.
     */
    @Override
    public void monodroidAddReference(Object obj) {
    }

    @Override
    public void monodroidClearReferences() {
    }
}
