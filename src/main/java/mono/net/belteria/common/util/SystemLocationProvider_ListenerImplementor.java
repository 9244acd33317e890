/*
 * Forwards location updates from a Java listener to managed .NET code. Class loading registers the
 * native stub, and an exact instance is bound to a managed peer as it is built. onUpdate passes
 * each location to the stub with no checks of its own.
 */
package mono.net.belteria.common.util;

public class SystemLocationProvider_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		net.belteria.common.util.SystemLocationProvider.Listener
{
/** @hide */
	public static final String __md_methods = 
			"n_onUpdate:(Lnet/belteria/common/util/SystemLocation;)V:GetOnUpdate_Lnet_belteria_common_util_SystemLocation_Handler:Net.Belteria.Common.Util.SystemLocationProvider/IListenerInvoker, Belteria.Common.Binding\n" +
			"";
	static {
		// Each entry in the method table maps a native stub and its signature to a handler on the
		// managed listener invoker type.
		mono.android.Runtime.register ("Net.Belteria.Common.Util.SystemLocationProvider+IListenerImplementor, Belteria.Common.Binding", SystemLocationProvider_ListenerImplementor.class, __md_methods);
	}


	public SystemLocationProvider_ListenerImplementor ()
	{
		if (getClass () == SystemLocationProvider_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Net.Belteria.Common.Util.SystemLocationProvider+IListenerImplementor, Belteria.Common.Binding", "", this, new java.lang.Object[] {  });
	}


	private native void n_onUpdate (net.belteria.common.util.SystemLocation p0);

	@Override
	public void onUpdate (net.belteria.common.util.SystemLocation location)
	{
		n_onUpdate (location);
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
		if (refList != null)
			refList.clear ();
	}
}
