/*
 * Passes each accelerometer update from Java to managed .NET code. The class registers its single
 * native stub when loaded, and an exact instance binds to a managed peer when it is constructed.
 * onUpdate then hands the data object over unchanged, null included.
 */
package mono.net.belteria.common.util;

public class Accelerometer_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		net.belteria.common.util.Accelerometer.Listener
{
/** @hide */
	public static final String __md_methods = 
			"n_onUpdate:(Lnet/belteria/common/util/Accelerometer$Data;)V:GetOnUpdate_Lnet_belteria_common_util_Accelerometer_Data_Handler:Net.Belteria.Common.Util.Accelerometer/IListenerInvoker, Belteria.Common.Binding\n" +
			"";
	static {
		mono.android.Runtime.register ("Net.Belteria.Common.Util.Accelerometer+IListenerImplementor, Belteria.Common.Binding", Accelerometer_ListenerImplementor.class, __md_methods);
	}


	public Accelerometer_ListenerImplementor ()
	{
		if (getClass () == Accelerometer_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Net.Belteria.Common.Util.Accelerometer+IListenerImplementor, Belteria.Common.Binding", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Has no Java body, so it relies on the static block having registered it before onUpdate is
	 * called.
	 */
	private native void n_onUpdate (net.belteria.common.util.Accelerometer.Data p0);

	@Override
	public void onUpdate (net.belteria.common.util.Accelerometer.Data data)
	{
		n_onUpdate (data);
	}

	/**
	 * Keeps objects handed over by the managed side strongly reachable while this wrapper lives.
	 */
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
