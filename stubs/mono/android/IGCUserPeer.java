// Stand-in for Mono.Android's IGCUserPeer (the Xamarin runtime is not part of this project):
// the hooks through which the Mono garbage collector keeps a Java peer's references alive.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
