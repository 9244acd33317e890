// Stand-in for the Xamarin-generated Java wrapper of the managed application class
// VGNCompanion.Droid.VGNApplication, the app's application in its Xamarin version, built on
// CommonApplication (its managed code and the Mono runtime are not in the project). Its method table
// is what ApplicationRegistration hands to the runtime; this stand-in forwards no method to managed
// code, so the table holds only its closing empty entry.
package crc643fb56b07dd565b31;

/**
 * Like CommonApplication here, this stub leaves out mono.android.IGCUserPeer, which a real
 * generated wrapper implements.
 */
public class VGNApplication
	extends crc64144314726006d633.CommonApplication
{
/** @hide */
	public static final String __md_methods = 
			"";
}
