/*
 * Relays barometer readings from a Java listener interface to managed .NET code. Loading the class
 * registers the native stub, and constructing an exact instance activates its managed peer. Each
 * onUpdate call passes the data object straight to that stub.
 */
package mono.net.belteria.common.util;

public class Barometer_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		net.belteria.common.util.Barometer.Listener
{
/** @hide */
	public static final String __md_methods = 
			"n_onUpdate:(Lnet/belteria/common/util/Barometer$Data;)V:GetOnUpdate_Lnet_belteria_common_util_Barometer_Data_Handler:Net.Belteria.Common.Util.Barometer/IListenerInvoker, Belteria.Common.Binding\n" +
			"";
	static {
		mono.android.Runtime.register ("Net.Belteria.Common.Util.Barometer+IListenerImplementor, Belteria.Common.Binding", Barometer_ListenerImplementor.class, __md_methods);
	}


	public Barometer_ListenerImplementor ()
	{
		// The empty signature and empty argument array select the managed peer's parameterless
		// constructor.
		if (getClass () == Barometer_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Net.Belteria.Common.Util.Barometer+IListenerImplementor, Belteria.Common.Binding", "", this, new java.lang.Object[] {  });
	}


	private native void n_onUpdate (net.belteria.common.util.Barometer.Data p0);

	@Override
	public void onUpdate (net.belteria.common.util.Barometer.Data data)
	{
		n_onUpdate (data);
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Does nothing if no reference was ever added, since the list is then still null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
