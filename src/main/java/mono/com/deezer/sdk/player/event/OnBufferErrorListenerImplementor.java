/*
 * Implements OnBufferErrorListener by passing each buffer error and its double value straight to a
 * native method registered with the mono.android runtime at class load. The constructor activates
 * the managed object for exact instances, and refList holds references the runtime adds.
 */
package mono.com.deezer.sdk.player.event;

public class OnBufferErrorListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
com.garlemex.sdk.player.event.OnBufferErrorListener {
/** @hide */
static final String __md_methods;
static {
	// The descriptor (Ljava/lang/Exception;D)V reads as an Exception and a double returning void,
	// which matches n_onBufferError below.
	__md_methods = 
		"n_onBufferError:(Ljava/lang/Exception;D)V:GetOnBufferError_Ljava_lang_Exception_DHandler:Com.Deezer.Sdk.Player.Event.IOnBufferErrorListenerInvoker, Appmachine.Deezer.Android\n" +
		"";
	mono.android.Runtime.register ("Com.Deezer.Sdk.Player.Event.IOnBufferErrorListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OnBufferErrorListenerImplementor.class, __md_methods);
}


	public OnBufferErrorListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == OnBufferErrorListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Deezer.Sdk.Player.Event.IOnBufferErrorListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}



	@Override
	public void onBufferError (java.lang.Exception p0, double p1)
	{
		n_onBufferError (p0, p1);
	}

	private native void n_onBufferError (java.lang.Exception p0, double p1);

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
		// A null list means nothing was ever added, so there is nothing to clear.
		if (refList != null)
			refList.clear ();
	}
}
