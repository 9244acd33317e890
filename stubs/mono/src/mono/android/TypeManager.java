// Stand-in for Mono.Android's mono.android.TypeManager (the Xamarin/.NET for Android runtime is not
// in the project). The real Activate creates the managed peer of a Java wrapper that Java code
// constructed, calling the managed constructor of the given signature with the given arguments;
// with no managed code here it only records each activation, so that it can be seen.
package mono.android;

import java.util.ArrayList;
import java.util.List;

public class TypeManager {

	/** One call of Activate: managed type, managed constructor signature, the Java instance, arguments. */
	public record Activation (String typeName, String signature, Object instance, Object[] args) {}

	private static final List<Activation> activations = new ArrayList<> ();

	/**
	 * Mono.Android's Activate passes its arguments straight to a native method; this stub keeps
	 * them in a list, readable through activations(), which Mono.Android lacks.
	 */
	public static synchronized void Activate (String typeName, String signature, Object instance, Object[] args)
	{
		activations.add (new Activation (typeName, signature, instance, args));
	}

	/** The activations so far, in the order they were made. */
	public static synchronized List<Activation> activations ()
	{
		return new ArrayList<> (activations);
	}
}
