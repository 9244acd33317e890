/*
 * Java peer for an Android activity whose logic lives in a managed .NET type. Loading the class
 * registers it and its overridden onCreate with the Mono runtime. Each constructor asks
 * TypeManager to create the managed counterpart. onCreate passes its Bundle straight to a native
 * method.
 */
package com.belteria.companion;


public class CompanionDepartureWidgetConfigureActivity
	extends crc64cfe0781b72cfcf5d.CompanionDepartureWidgetConfigureActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry has the form name:JNI signature:handler and ends with a newline; the only
		// entry is onCreate, which takes a Bundle and returns void.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("VGNCompanion.Droid.Widget.VGNDepartureWidgetConfigureActivity, VGNCompanion.Droid", CompanionDepartureWidgetConfigureActivity.class, __md_methods);
	}


	public CompanionDepartureWidgetConfigureActivity ()
	{
		super ();
		// Activation runs only when this exact class is being built, not a subclass.
		if (getClass () == CompanionDepartureWidgetConfigureActivity.class)
			mono.android.TypeManager.Activate ("VGNCompanion.Droid.Widget.VGNDepartureWidgetConfigureActivity, VGNCompanion.Droid", "", this, new java.lang.Object[] {  });
	}

	public CompanionDepartureWidgetConfigureActivity (int p0)
	{
		super (p0);
		// The managed parameter type is named so that the managed constructor taking an int
		// receives p0.
		if (getClass () == CompanionDepartureWidgetConfigureActivity.class)
			mono.android.TypeManager.Activate ("VGNCompanion.Droid.Widget.VGNDepartureWidgetConfigureActivity, VGNCompanion.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { p0 });
	}


	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);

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
