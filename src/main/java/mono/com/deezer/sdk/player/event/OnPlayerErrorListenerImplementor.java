/*
 * Implements OnPlayerErrorListener by passing each player error and its long value to a native
 * method bound through the mono.android runtime. Registration runs once at class load, activation
 * runs in the constructor for exact instances, and refList keeps runtime-added objects reachable.
 */
package mono.com.deezer.sdk.player.event;

public class OnPlayerErrorListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
com.garlemex.sdk.player.event.OnPlayerErrorListener {
/** @hide */
static final String __md_methods;
static {
	// Here J marks a long, so (Ljava/lang/Exception;J)V takes an Exception and a long and returns
	// void.
	__md_methods = 
		"n_onPlayerError:(Ljava/lang/Exception;J)V:GetOnPlayerError_Ljava_lang_Exception_JHandler:Com.Deezer.Sdk.Player.Event.IOnPlayerErrorListenerInvoker, Appmachine.Deezer.Android\n" +
		"";
	mono.android.Runtime.register ("Com.Deezer.Sdk.Player.Event.IOnPlayerErrorListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OnPlayerErrorListenerImplementor.class, __md_methods);
}


	public OnPlayerErrorListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Subclass instances skip this activation because getClass returns their own class.
		if (getClass () == OnPlayerErrorListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Deezer.Sdk.Player.Event.IOnPlayerErrorListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}



	@Override
	public void onPlayerError (java.lang.Exception p0, long p1)
	{
		n_onPlayerError (p0, p1);
	}

	private native void n_onPlayerError (java.lang.Exception p0, long p1);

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
