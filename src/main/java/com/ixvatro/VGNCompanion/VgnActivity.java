/*
 * Java peer of the managed main activity. Loading the class registers it and its onCreate override
 * with the Mono runtime. Each constructor asks TypeManager to create the managed object unless a
 * subclass is being built, and onCreate goes straight to native code.
 */
package com.ixvatro.VGNCompanion;


public class VgnActivity
	extends crc64615f6e7d11eec1f1.CompanionActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("VGNCompanion.Droid.MainActivity, VGNCompanion.Droid", VgnActivity.class, __md_methods);
	}


	public VgnActivity ()
	{
		super ();
		if (getClass () == VgnActivity.class)
			mono.android.TypeManager.Activate ("VGNCompanion.Droid.MainActivity, VGNCompanion.Droid", "", this, new java.lang.Object[] {  });
	}

	public VgnActivity (int p0)
	{
		super (p0);
		if (getClass () == VgnActivity.class)
			mono.android.TypeManager.Activate ("VGNCompanion.Droid.MainActivity, VGNCompanion.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { p0 });
	}


	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use and only holds references; clearing empties it but keeps
	 * the list object for later adds.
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
