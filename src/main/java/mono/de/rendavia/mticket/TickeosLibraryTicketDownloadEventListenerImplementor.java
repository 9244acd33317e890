/*
 * Java-side peer for a ticket download listener. It forwards four events to managed .NET code:
 * download started, finished and failed for a single ticket, which is passed as a String, and all
 * downloads finished. The static block builds __md_methods with one entry per native method and
 * registers the class with mono.android.Runtime when it loads. The constructor activates the
 * managed implementation for direct instances. Each public callback is a one-line delegation to
 * its private native method. refList keeps Java objects alive for the managed side until it is
 * cleared.
 */
package mono.de.rendavia.mticket;

public class TickeosLibraryTicketDownloadEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onAllTicketDownloadsFinished:()V:GetOnAllTicketDownloadsFinishedHandler:DE.Rendavia.Mticket.ITickeosLibraryTicketDownloadEventListenerInvoker, EOSBindingVGN.Droid\n" +
			"n_onTicketDownloadFailed:(Ljava/lang/String;I)V:GetOnTicketDownloadFailed_Ljava_lang_String_IHandler:DE.Rendavia.Mticket.ITickeosLibraryTicketDownloadEventListenerInvoker, EOSBindingVGN.Droid\n" +
			"n_onTicketDownloadFinished:(Ljava/lang/String;)V:GetOnTicketDownloadFinished_Ljava_lang_String_Handler:DE.Rendavia.Mticket.ITickeosLibraryTicketDownloadEventListenerInvoker, EOSBindingVGN.Droid\n" +
			"n_onTicketDownloadStarted:(Ljava/lang/String;)V:GetOnTicketDownloadStarted_Ljava_lang_String_Handler:DE.Rendavia.Mticket.ITickeosLibraryTicketDownloadEventListenerInvoker, EOSBindingVGN.Droid\n" +
			"";
		mono.android.Runtime.register ("DE.Rendavia.Mticket.ITickeosLibraryTicketDownloadEventListenerImplementor, EOSBindingVGN.Droid", TickeosLibraryTicketDownloadEventListenerImplementor.class, __md_methods);
	}


	public TickeosLibraryTicketDownloadEventListenerImplementor ()
	{
		super ();
		// Subclass instances skip this call, so the managed type is activated here only for direct
		// instances.
		if (getClass () == TickeosLibraryTicketDownloadEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("DE.Rendavia.Mticket.ITickeosLibraryTicketDownloadEventListenerImplementor, EOSBindingVGN.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onAllTicketDownloadsFinished ()
	{
		n_onAllTicketDownloadsFinished ();
	}

	private native void n_onAllTicketDownloadsFinished ();


	public void onTicketDownloadFailed (java.lang.String p0, int p1)
	{
		// The String and the int are forwarded in their original order. A null String is passed
		// through unchanged, because no check is made here.
		n_onTicketDownloadFailed (p0, p1);
	}

	private native void n_onTicketDownloadFailed (java.lang.String p0, int p1);


	public void onTicketDownloadFinished (java.lang.String p0)
	{
		// Unlike the failure callback, this one and the started callback carry only the String.
		n_onTicketDownloadFinished (p0);
	}

	private native void n_onTicketDownloadFinished (java.lang.String p0);


	public void onTicketDownloadStarted (java.lang.String p0)
	{
		n_onTicketDownloadStarted (p0);
	}

	private native void n_onTicketDownloadStarted (java.lang.String p0);


	private java.util.ArrayList refList;
	/**
	 * Each call appends to refList, creating it first if it is still null, so the stored objects
	 * stay reachable until monodroidClearReferences runs.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing keeps the same list instance. If nothing was ever added, refList is still null
		// and the call has no effect.
		if (refList != null)
			refList.clear ();
	}
}
