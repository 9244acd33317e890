// Stand-in for Mono.Android's mono.android.IGCUserPeer (the Xamarin/.NET for Android runtime is not
// in the project): the interface every Java wrapper of a managed object implements, through which
// the runtime's garbage collector bridge keeps Java objects alive for the managed side.
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference (Object obj);

	void monodroidClearReferences ();
}
