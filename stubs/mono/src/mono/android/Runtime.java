// Stand-in for Mono.Android's mono.android.Runtime (the Xamarin/.NET for Android runtime is not in
// the project). The real register binds a Java wrapper's native n_* methods to the managed handlers
// named in its method table; with no managed code here it only records each registration, so that
// what registered itself, under which managed type and with which table, can be seen.
package mono.android;

import java.util.ArrayList;
import java.util.List;

public class Runtime {

	/** One call of register: the assembly-qualified managed type, the Java class, its method table. */
	public record Registration (String typeName, Class<?> javaType, String methods) {}

	private static final List<Registration> registrations = new ArrayList<> ();

	/**
	 * Mono.Android declares register as a native method; this stub keeps each call in a list
	 * instead, readable through registrations(), which Mono.Android lacks.
	 */
	public static synchronized void register (String managedType, Class<?> javaClass, String methods)
	{
		registrations.add (new Registration (managedType, javaClass, methods));
	}

	/** The registrations so far, in the order they were made. */
	public static synchronized List<Registration> registrations ()
	{
		return new ArrayList<> (registrations);
	}
}
