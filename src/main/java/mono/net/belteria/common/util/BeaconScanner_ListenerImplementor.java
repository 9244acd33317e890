/*
 * Hands the end of a beacon scan from Java to managed .NET code. When a scan finishes,
 * onScanFinished passes the scanner and the list unchanged to a native stub, which the static
 * block registered at class load.
 */
package mono.net.belteria.common.util;

public class BeaconScanner_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		net.belteria.common.util.BeaconScanner.Listener
{
/** @hide */
	public static final String __md_methods = 
			"n_onScanFinished:(Lnet/belteria/common/util/BeaconScanner;Ljava/util/List;)V:GetOnScanFinished_Lnet_belteria_common_util_BeaconScanner_Ljava_util_List_Handler:Net.Belteria.Common.Util.BeaconScanner/IListenerInvoker, Belteria.Common.Binding\n" +
			"";
	static {
		mono.android.Runtime.register ("Net.Belteria.Common.Util.BeaconScanner+IListenerImplementor, Belteria.Common.Binding", BeaconScanner_ListenerImplementor.class, __md_methods);
	}


	public BeaconScanner_ListenerImplementor ()
	{
		if (getClass () == BeaconScanner_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Net.Belteria.Common.Util.BeaconScanner+IListenerImplementor, Belteria.Common.Binding", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Parameters use the raw types named in the registered signature, so the list's element type
	 * is not checked on this side.
	 */
	private native void n_onScanFinished (net.belteria.common.util.BeaconScanner p0, java.util.List p1);

	@Override
	public void onScanFinished (net.belteria.common.util.BeaconScanner scanner, java.util.List list)
	{
		n_onScanFinished (scanner, list);
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created only when the first reference is added.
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
