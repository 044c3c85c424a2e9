/*
 * Java peer object registered with the mono.android runtime that implements IGCUserPeer but no
 * listener methods. Loading the class registers it under a managed type name, the no-argument
 * constructor activates the managed counterpart for exact instances, and refList holds references
 * handed in by the runtime.
 */
package com.garlemex.sdk.player.networkcheck;

public class NetworkcheckBase
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer {
/** @hide */
static final String __md_methods;
static {
	__md_methods = 
		"";
	// Runs once when the class is initialized, before any constructor.
	mono.android.Runtime.register ("Com.Deezer.Sdk.Player.Networkcheck.NetworkcheckBase, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", NetworkcheckBase.class, __md_methods);
}


	public NetworkcheckBase () throws java.lang.Throwable
	{
		super ();
		if (getClass () == NetworkcheckBase.class)
			mono.android.TypeManager.Activate ("Com.Deezer.Sdk.Player.Networkcheck.NetworkcheckBase, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}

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
