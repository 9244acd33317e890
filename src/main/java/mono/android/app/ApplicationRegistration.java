/*
 * Registers two Java application classes with mono.android.Runtime, pairing each class with the
 * assembly-qualified name of its managed .NET type and its __md_methods table of native methods.
 */
package mono.android.app;

import crc64144314726006d633.CommonApplication;

import crc643fb56b07dd565b31.VGNApplication;

public class ApplicationRegistration {

	public static void registerApplications ()
	{
		mono.android.Runtime.register ("VGNCompanion.Droid.VGNApplication, VGNCompanion.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
				crc643fb56b07dd565b31.VGNApplication.class, VGNApplication.__md_methods);
		mono.android.Runtime.register ("Com.Belteria.Common.Droid.CommonApplication, Belteria.Common.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
				crc64144314726006d633.CommonApplication.class, CommonApplication.__md_methods);
	}
}
