/*
 * Holds the single view identifier 2131231273, assigned during class initialization.
 */
package androidx.lifecycle.runtime;

public abstract class R$id
{
    public static final int view_tree_lifecycle_owner;
    
    static {
        view_tree_lifecycle_owner = 2131231273;
    }
}
