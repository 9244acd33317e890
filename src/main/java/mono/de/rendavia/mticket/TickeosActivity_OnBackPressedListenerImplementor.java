/*
 * Java-side peer for a managed implementation of the TickeosActivity back-press listener. The
 * static block registers the native method table when the class loads. The constructor activates
 * the managed object, and onBackPressed forwards every call to it. refList keeps Java objects
 * reachable for as long as this peer lives.
 */
package mono.de.rendavia.mticket;

public class TickeosActivity_OnBackPressedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		de.rendavia.mticket.TickeosActivity.OnBackPressedListener
{
	public static final String __md_methods;
	static {
		// Each newline-terminated entry is colon-separated; ()Z is the JNI signature for a method
		// with no arguments that returns a boolean.
		__md_methods = 
			"n_onBackPressed:()Z:GetOnBackPressedHandler:DE.Rendavia.Mticket.TickeosActivity/IOnBackPressedListenerInvoker, EOSBindingVGN.Droid\n" +
			"";
		mono.android.Runtime.register ("DE.Rendavia.Mticket.TickeosActivity+IOnBackPressedListenerImplementor, EOSBindingVGN.Droid", TickeosActivity_OnBackPressedListenerImplementor.class, __md_methods);
	}


	public TickeosActivity_OnBackPressedListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class activates the managed type here, so a subclass
		// instance does not trigger this activation.
		if (getClass () == TickeosActivity_OnBackPressedListenerImplementor.class)
			mono.android.TypeManager.Activate ("DE.Rendavia.Mticket.TickeosActivity+IOnBackPressedListenerImplementor, EOSBindingVGN.Droid", "", this, new java.lang.Object[] {  });
	}


	public boolean onBackPressed ()
	{
		// The boolean result comes straight from the managed handler.
		return n_onBackPressed ();
	}

	private native boolean n_onBackPressed ();


	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily on the first add, so a peer that never stores a reference
		// never allocates one.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
