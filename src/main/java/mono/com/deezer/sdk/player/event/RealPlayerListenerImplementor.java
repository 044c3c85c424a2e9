/*
 * Implements RealPlayerListener by forwarding its two callbacks, an error with a long value and a
 * long progress update, to private native methods bound through the mono.android runtime. The
 * table registered at class load has one entry per native method, the constructor activates the
 * managed object for exact instances, and refList holds runtime-added objects.
 */
package mono.com.deezer.sdk.player.event;

public class RealPlayerListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
com.garlemex.sdk.player.event.RealPlayerListener {
/** @hide */
static final String __md_methods;
static {
	// The two descriptors, (Ljava/lang/Exception;J)V and (J)V, must match the native declarations
	// of n_onRealPlayerError and n_onRealPlayerProgressUpdate.
	__md_methods = 
		"n_onRealPlayerError:(Ljava/lang/Exception;J)V:GetOnRealPlayerError_Ljava_lang_Exception_JHandler:Com.Deezer.Sdk.Player.Event.IRealPlayerListenerInvoker, Appmachine.Deezer.Android\n" +
		"n_onRealPlayerProgressUpdate:(J)V:GetOnRealPlayerProgressUpdate_JHandler:Com.Deezer.Sdk.Player.Event.IRealPlayerListenerInvoker, Appmachine.Deezer.Android\n" +
		"";
	mono.android.Runtime.register ("Com.Deezer.Sdk.Player.Event.IRealPlayerListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", RealPlayerListenerImplementor.class, __md_methods);
}


	public RealPlayerListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == RealPlayerListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Deezer.Sdk.Player.Event.IRealPlayerListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}



	@Override
	public void onRealPlayerError (java.lang.Exception p0, long p1)
	{
		n_onRealPlayerError (p0, p1);
	}

	private native void n_onRealPlayerError (java.lang.Exception p0, long p1);


	@Override
	public void onRealPlayerProgressUpdate (long p0)
	{
		// Progress updates take the same forwarding path as errors, with only the long passed on.
		n_onRealPlayerProgressUpdate (p0);
	}

	private native void n_onRealPlayerProgressUpdate (long p0);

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
