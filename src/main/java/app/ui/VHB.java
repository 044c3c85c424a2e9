/*
 * Registers a YM_3 subclass whose only native binding is onStart, activates its managed peer on
 * construction, and holds references the peer adds in refList until cleared.
 */
package app.ui;

public class VHB
	extends app.ui.YM_3
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_onStart:()V:GetOnStartHandler\n" +
			"";
		mono.android.Runtime.register ("A.VHB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", VHB.class, __md_methods);
	}


	public VHB () throws java.lang.Throwable
	{
		super ();
		if (getClass () == VHB.class)
			mono.android.TypeManager.Activate ("A.VHB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onStart ()
	{
		// YM_3's onStart is not called from Java; the whole callback goes to native code.
		n_onStart ();
	}

	private native void n_onStart ();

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
