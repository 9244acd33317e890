/*
 * Java-side peer for a purchase event listener. It relays the two callbacks, purchase finished
 * with two boolean flags and purchase interrupted, to managed .NET code. The static initializer
 * publishes __md_methods and registers the class with the Mono runtime. The constructor activates
 * the managed peer, but only for instances of exactly this class. The reference list retains Java
 * objects on behalf of the managed side.
 */
package mono.de.rendavia.mticket;

public class TickeosLibraryPurchaseEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		de.rendavia.mticket.TickeosLibraryPurchaseEventListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onPurchaseFinished:(ZZ)V:GetOnPurchaseFinished_ZZHandler:DE.Rendavia.Mticket.ITickeosLibraryPurchaseEventListenerInvoker, EOSBindingVGN.Droid\n" +
			"n_onPurchaseInterrupted:()V:GetOnPurchaseInterruptedHandler:DE.Rendavia.Mticket.ITickeosLibraryPurchaseEventListenerInvoker, EOSBindingVGN.Droid\n" +
			"";
		mono.android.Runtime.register ("DE.Rendavia.Mticket.ITickeosLibraryPurchaseEventListenerImplementor, EOSBindingVGN.Droid", TickeosLibraryPurchaseEventListenerImplementor.class, __md_methods);
	}


	public TickeosLibraryPurchaseEventListenerImplementor ()
	{
		super ();
		if (getClass () == TickeosLibraryPurchaseEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("DE.Rendavia.Mticket.ITickeosLibraryPurchaseEventListenerImplementor, EOSBindingVGN.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onPurchaseFinished (boolean p0, boolean p1)
	{
		// Both flags are passed in their original order, so p0 and p1 map one to one onto the
		// managed handler's arguments.
		n_onPurchaseFinished (p0, p1);
	}

	private native void n_onPurchaseFinished (boolean p0, boolean p1);


	public void onPurchaseInterrupted ()
	{
		n_onPurchaseInterrupted ();
	}

	private native void n_onPurchaseInterrupted ();


	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// A null check creates the list on first use. After that, every add appends, including
		// repeats of the same object.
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
