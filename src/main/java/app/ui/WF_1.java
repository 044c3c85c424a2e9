/*
 * Narrows VF_1 by rebinding onCreateView to its own native method, while onDestroyView and
 * onDestroy still run through VF_1's natives.
 */
package app.ui;

public class WF_1
	extends app.ui.VF_1
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("A.WF`1, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", WF_1.class, __md_methods);
	}


	public WF_1 () throws java.lang.Throwable
	{
		super ();
		// When new WF_1() runs, VF_1's constructor sees getClass() == WF_1.class and skips, so
		// only this line activates the peer.
		if (getClass () == WF_1.class)
			mono.android.TypeManager.Activate ("A.WF`1, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle)
	{
		return n_onCreateView (inflater, group, bundle);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle);

	/**
	 * Hides VF_1's refList; both reference methods are overridden, so VF_1's versions never run on
	 * a WF_1 and its list is left unused.
	 */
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
