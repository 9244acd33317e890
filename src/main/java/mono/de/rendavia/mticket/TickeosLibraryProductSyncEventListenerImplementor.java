/*
 * Java-side peer for a product sync listener. It forwards a sync failure carrying an int and a
 * sync completion to managed .NET code. Loading the class runs the static block, which registers
 * both native entries with mono.android.Runtime. Constructing an instance of exactly this class
 * activates the managed object, and after that each callback simply delegates to its native
 * method. The add and clear reference methods manage refList, a lazily created list of Java
 * objects.
 */
package mono.de.rendavia.mticket;

public class TickeosLibraryProductSyncEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		de.rendavia.mticket.TickeosLibraryProductSyncEventListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onProductSyncFailed:(I)V:GetOnProductSyncFailed_IHandler:DE.Rendavia.Mticket.ITickeosLibraryProductSyncEventListenerInvoker, EOSBindingVGN.Droid\n" +
			"n_onProductSyncFinished:()V:GetOnProductSyncFinishedHandler:DE.Rendavia.Mticket.ITickeosLibraryProductSyncEventListenerInvoker, EOSBindingVGN.Droid\n" +
			"";
		mono.android.Runtime.register ("DE.Rendavia.Mticket.ITickeosLibraryProductSyncEventListenerImplementor, EOSBindingVGN.Droid", TickeosLibraryProductSyncEventListenerImplementor.class, __md_methods);
	}


	public TickeosLibraryProductSyncEventListenerImplementor ()
	{
		super ();
		if (getClass () == TickeosLibraryProductSyncEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("DE.Rendavia.Mticket.ITickeosLibraryProductSyncEventListenerImplementor, EOSBindingVGN.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onProductSyncFailed (int p0)
	{
		// p0 reaches managed code unchanged; no range or value check happens on the Java side.
		n_onProductSyncFailed (p0);
	}

	private native void n_onProductSyncFailed (int p0);


	public void onProductSyncFinished ()
	{
		n_onProductSyncFinished ();
	}

	private native void n_onProductSyncFinished ();


	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Calling clear before any add does nothing, because refList is still null then.
		if (refList != null)
			refList.clear ();
	}
}
