/*
 * Connects a GG subclass to its managed peer: the static block registers it with one native
 * binding, the constructor activates the peer, onCreate goes to native code, and refList keeps
 * objects the peer adds reachable.
 */
package app.ui;

public class UY
	extends app.ui.GG
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("A.UY, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", UY.class, __md_methods);
	}


	public UY () throws java.lang.Throwable
	{
		super ();
		// Only the exact class activates here, so a subclass would activate once under its own
		// type name.
		if (getClass () == UY.class)
			mono.android.TypeManager.Activate ("A.UY, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onCreate (android.os.Bundle bundle)
	{
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);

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
