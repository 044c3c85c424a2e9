/*
 * Implements OnBufferProgressListener by forwarding each progress value to a native method bound
 * through the mono.android runtime. Loading the class registers the method table, the constructor
 * activates the managed object only for exact instances, and refList keeps runtime-added objects
 * reachable.
 */
package mono.com.deezer.sdk.player.event;

public class OnBufferProgressListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
com.garlemex.sdk.player.event.OnBufferProgressListener {
/** @hide */
static final String __md_methods;
static {
	// (D)V is the JNI descriptor for one double argument and a void result, matching
	// n_onBufferProgress.
	__md_methods = 
		"n_onBufferProgress:(D)V:GetOnBufferProgress_DHandler:Com.Deezer.Sdk.Player.Event.IOnBufferProgressListenerInvoker, Appmachine.Deezer.Android\n" +
		"";
	mono.android.Runtime.register ("Com.Deezer.Sdk.Player.Event.IOnBufferProgressListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OnBufferProgressListenerImplementor.class, __md_methods);
}


	public OnBufferProgressListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == OnBufferProgressListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Deezer.Sdk.Player.Event.IOnBufferProgressListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}



	@Override
	public void onBufferProgress (double p0)
	{
		// The double is passed on as received, with no range check on this side.
		n_onBufferProgress (p0);
	}

	private native void n_onBufferProgress (double p0);

	java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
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
