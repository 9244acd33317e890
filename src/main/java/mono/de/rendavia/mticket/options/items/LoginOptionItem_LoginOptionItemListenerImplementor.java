/*
 * Forwards a login option listener's login and logout calls from Java into managed .NET code.
 * Registration runs once at class load, direct instances bind to a managed peer, and each call
 * goes through a native stub.
 */
package mono.de.rendavia.mticket.options.items;

public class LoginOptionItem_LoginOptionItemListenerImplementor
	implements
		mono.android.IGCUserPeer,
		de.rendavia.mticket.options.items.LoginOptionItem.LoginOptionItemListener
{
/** @hide */
	public static final String __md_methods = 
			"n_loginUser:()V:GetLoginUserHandler:DE.Rendavia.Mticket.Options.Items.LoginOptionItem/ILoginOptionItemListenerInvoker, EOSBindingVGN.Droid\n" +
			"n_logoutUser:()V:GetLogoutUserHandler:DE.Rendavia.Mticket.Options.Items.LoginOptionItem/ILoginOptionItemListenerInvoker, EOSBindingVGN.Droid\n" +
			"";
	static {
		// Runs at class load, binding both native stubs to their managed handlers before any
		// listener call can reach them.
		mono.android.Runtime.register ("DE.Rendavia.Mticket.Options.Items.LoginOptionItem+ILoginOptionItemListenerImplementor, EOSBindingVGN.Droid", LoginOptionItem_LoginOptionItemListenerImplementor.class, __md_methods);
	}


	public LoginOptionItem_LoginOptionItemListenerImplementor ()
	{
		// Only an exact instance activates a parameterless managed peer here; subclass instances
		// skip this step.
		if (getClass () == LoginOptionItem_LoginOptionItemListenerImplementor.class)
			mono.android.TypeManager.Activate ("DE.Rendavia.Mticket.Options.Items.LoginOptionItem+ILoginOptionItemListenerImplementor, EOSBindingVGN.Droid", "", this, new java.lang.Object[] {  });
	}


	private native void n_loginUser ();

	@Override
	public void loginUser ()
	{
		n_loginUser ();
	}


	private native void n_logoutUser ();

	@Override
	public void logoutUser ()
	{
		n_logoutUser ();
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
