/*
 * Implements OnPlayerStateChangeListener by forwarding each PlayerState change and its long value
 * to a native method bound through the mono.android runtime. Loading the class registers the
 * method table once, the constructor activates the managed object for exact instances, and refList
 * keeps runtime-added objects reachable until they are cleared.
 */
package mono.com.deezer.sdk.player.event;

public class OnPlayerStateChangeListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
com.garlemex.sdk.player.event.OnPlayerStateChangeListener {
/** @hide */
static final String __md_methods;
static {
	// The descriptor takes a PlayerState, named by its full slash-separated class path, and a long
	// J, and returns void V.
	__md_methods = 
		"n_onPlayerStateChange:(Lcom/garlemex/sdk/player/event/PlayerState;J)V:GetOnPlayerStateChange_Lcom_garlemex_sdk_player_event_PlayerState_JHandler:Com.Deezer.Sdk.Player.Event.IOnPlayerStateChangeListenerInvoker, Appmachine.Deezer.Android\n" +
		"";
	mono.android.Runtime.register ("Com.Deezer.Sdk.Player.Event.IOnPlayerStateChangeListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OnPlayerStateChangeListenerImplementor.class, __md_methods);
}


	public OnPlayerStateChangeListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == OnPlayerStateChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Deezer.Sdk.Player.Event.IOnPlayerStateChangeListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}



	@Override
	public void onPlayerStateChange (com.garlemex.sdk.player.event.PlayerState p0, long p1)
	{
		// Both arguments reach the native side unchanged, including a null PlayerState.
		n_onPlayerStateChange (p0, p1);
	}

	private native void n_onPlayerStateChange (com.garlemex.sdk.player.event.PlayerState p0, long p1);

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
