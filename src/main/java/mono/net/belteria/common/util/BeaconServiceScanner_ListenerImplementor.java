/*
 * Delivers a finished beacon service scan, as a Java Set, to managed .NET code. The class
 * registers its one native stub when loaded, and exact instances activate a managed peer when
 * built. onScanFinished only forwards the set to that stub.
 */
package mono.net.belteria.common.util;

public class BeaconServiceScanner_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		net.belteria.common.util.BeaconServiceScanner.Listener
{
/** @hide */
	public static final String __md_methods = 
			"n_onScanFinished:(Ljava/util/Set;)V:GetOnScanFinished_Ljava_util_Set_Handler:Net.Belteria.Common.Util.BeaconServiceScanner/IListenerInvoker, Belteria.Common.Binding\n" +
			"";
	static {
		mono.android.Runtime.register ("Net.Belteria.Common.Util.BeaconServiceScanner+IListenerImplementor, Belteria.Common.Binding", BeaconServiceScanner_ListenerImplementor.class, __md_methods);
	}


	public BeaconServiceScanner_ListenerImplementor ()
	{
		// Subclass instances skip activation here, leaving a subclass constructor to bind its own
		// managed type.
		if (getClass () == BeaconServiceScanner_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Net.Belteria.Common.Util.BeaconServiceScanner+IListenerImplementor, Belteria.Common.Binding", "", this, new java.lang.Object[] {  });
	}


	private native void n_onScanFinished (java.util.Set p0);

	@Override
	public void onScanFinished (java.util.Set set)
	{
		n_onScanFinished (set);
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clears held references but keeps the list for reuse.
		if (refList != null)
			refList.clear ();
	}
}
