/*
 * Implements OnBufferStateChangeListener by forwarding each BufferState change and its double
 * value to a native method registered with the mono.android runtime. The static block registers
 * once at class load, the constructor activates the managed object for exact instances, and
 * refList holds objects the runtime adds until they are cleared.
 */
package mono.com.deezer.sdk.player.event;

public class OnBufferStateChangeListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
com.garlemex.sdk.player.event.OnBufferStateChangeListener {
/** @hide */
static final String __md_methods;
static {
	// The descriptor takes a BufferState, written with its full slash-separated class path, and a
	// double D, and returns void V.
	__md_methods = 
		"n_onBufferStateChange:(Lcom/garlemex/sdk/player/event/BufferState;D)V:GetOnBufferStateChange_Lcom_garlemex_sdk_player_event_BufferState_DHandler:Com.Deezer.Sdk.Player.Event.IOnBufferStateChangeListenerInvoker, Appmachine.Deezer.Android\n" +
		"";
	mono.android.Runtime.register ("Com.Deezer.Sdk.Player.Event.IOnBufferStateChangeListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OnBufferStateChangeListenerImplementor.class, __md_methods);
}


	public OnBufferStateChangeListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == OnBufferStateChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Deezer.Sdk.Player.Event.IOnBufferStateChangeListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}



	@Override
	public void onBufferStateChange (com.garlemex.sdk.player.event.BufferState p0, double p1)
	{
		// The BufferState reference is handed over as is, so a null reaches the native side
		// unchanged.
		n_onBufferStateChange (p0, p1);
	}

	private native void n_onBufferStateChange (com.garlemex.sdk.player.event.BufferState p0, double p1);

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
