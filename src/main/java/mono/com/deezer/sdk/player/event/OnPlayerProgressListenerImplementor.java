/*
 * Implements OnPlayerProgressListener by forwarding each long progress value to a native method
 * registered with the mono.android runtime. The static block registers once at class load, the
 * constructor activates the managed object for exact instances, and refList holds references added
 * by the runtime.
 */
package mono.com.deezer.sdk.player.event;

public class OnPlayerProgressListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
com.garlemex.sdk.player.event.OnPlayerProgressListener {
/** @hide */
static final String __md_methods;
static {
	// (J)V is the descriptor for one long argument and no result, matching n_onPlayerProgress.
	__md_methods = 
		"n_onPlayerProgress:(J)V:GetOnPlayerProgress_JHandler:Com.Deezer.Sdk.Player.Event.IOnPlayerProgressListenerInvoker, Appmachine.Deezer.Android\n" +
		"";
	mono.android.Runtime.register ("Com.Deezer.Sdk.Player.Event.IOnPlayerProgressListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OnPlayerProgressListenerImplementor.class, __md_methods);
}


	public OnPlayerProgressListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == OnPlayerProgressListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Deezer.Sdk.Player.Event.IOnPlayerProgressListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}



	@Override
	public void onPlayerProgress (long p0)
	{
		n_onPlayerProgress (p0);
	}

	private native void n_onPlayerProgress (long p0);

	java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Because the list is created lazily, an object that never receives a reference allocates
		// no list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
