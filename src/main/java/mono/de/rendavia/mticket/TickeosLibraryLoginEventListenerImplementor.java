/*
 * Java-side peer that relays a login event listener's two callbacks, user logged in and user
 * logged out, to a managed .NET implementation. The static block registers both native methods
 * with the Mono runtime before the class is used. The constructor activates the matching managed
 * type. Each public callback then calls its private native counterpart directly. refList holds
 * extra Java objects so they stay reachable while this peer is alive.
 */
package mono.de.rendavia.mticket;

public class TickeosLibraryLoginEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		de.rendavia.mticket.TickeosLibraryLoginEventListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onUserLoggedIn:()V:GetOnUserLoggedInHandler:DE.Rendavia.Mticket.ITickeosLibraryLoginEventListenerInvoker, EOSBindingVGN.Droid\n" +
			"n_onUserLoggedOut:()V:GetOnUserLoggedOutHandler:DE.Rendavia.Mticket.ITickeosLibraryLoginEventListenerInvoker, EOSBindingVGN.Droid\n" +
			"";
		mono.android.Runtime.register ("DE.Rendavia.Mticket.ITickeosLibraryLoginEventListenerImplementor, EOSBindingVGN.Droid", TickeosLibraryLoginEventListenerImplementor.class, __md_methods);
	}


	public TickeosLibraryLoginEventListenerImplementor ()
	{
		super ();
		// The getClass check keeps a subclass instance from activating this managed type.
		if (getClass () == TickeosLibraryLoginEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("DE.Rendavia.Mticket.ITickeosLibraryLoginEventListenerImplementor, EOSBindingVGN.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onUserLoggedIn ()
	{
		n_onUserLoggedIn ();
	}

	private native void n_onUserLoggedIn ();


	public void onUserLoggedOut ()
	{
		n_onUserLoggedOut ();
	}

	private native void n_onUserLoggedOut ();


	private java.util.ArrayList refList;
	/**
	 * Duplicates are kept because add does not check for them. Clearing empties the list but keeps
	 * it for reuse.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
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
