// Stand-in for the Xamarin-generated Java wrapper of the managed base activity of the app's
// Xamarin version (its managed code and the Mono runtime are not in the project): an activity with
// the two constructors its subclass VgnActivity calls.
package crc64615f6e7d11eec1f1;

/**
 * These constructors only call super, while real generated ones also call TypeManager.Activate
 * when getClass() is exactly this class.
 */
public class CompanionActivity
	extends androidx.appcompat.app.AppCompatActivity
{
	public CompanionActivity ()
	{
		super ();
	}

	public CompanionActivity (int contentLayoutId)
	{
		super (contentLayoutId);
	}
}
