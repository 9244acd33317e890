// Stand-in for the Xamarin-generated Java wrapper of the managed base activity that configures the
// departure widget in the app's Xamarin version (its managed code and the Mono runtime are not in
// the project): an activity with the two constructors its subclass in com.belteria.companion calls.
package crc64cfe0781b72cfcf5d;

/**
 * These constructors only call super, while real generated ones also call TypeManager.Activate
 * when getClass() is exactly this class.
 */
public class CompanionDepartureWidgetConfigureActivity
	extends androidx.appcompat.app.AppCompatActivity
{
	public CompanionDepartureWidgetConfigureActivity ()
	{
		super ();
	}

	public CompanionDepartureWidgetConfigureActivity (int contentLayoutId)
	{
		super (contentLayoutId);
	}
}
