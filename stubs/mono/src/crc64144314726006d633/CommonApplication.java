// Stand-in for the Xamarin-generated Java wrapper of the managed application class
// Com.Belteria.Common.Droid.CommonApplication (its managed code and the Mono runtime are not in the
// project). Its method table is what ApplicationRegistration hands to the runtime; this stand-in
// forwards no method to managed code, so the table holds only its closing empty entry.
package crc64144314726006d633;

/**
 * Unlike a real generated wrapper, this stub does not implement mono.android.IGCUserPeer.
 */
public class CommonApplication
	extends android.app.Application
{
/** @hide */
	public static final String __md_methods = 
			"";
}
