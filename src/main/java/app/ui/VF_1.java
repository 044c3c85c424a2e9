/*
 * Hands three view callbacks of a UF subclass, onCreateView, onDestroyView and onDestroy, to
 * private native methods bound in the static block, and activates the managed peer, a
 * one-parameter generic type as the `1 in its name shows. WF_1 and XF extend it.
 */
package app.ui;

public class VF_1
	extends app.ui.UF
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		// Each entry is name:JNI signature:handler getter ending in a newline, and it must match a
		// native method below.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"n_onDestroyView:()V:GetOnDestroyViewHandler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"";
		mono.android.Runtime.register ("A.VF`1, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", VF_1.class, __md_methods);
	}


	public VF_1 () throws java.lang.Throwable
	{
		super ();
		// For WF_1 or XF, getClass() is the subclass, so this skips and their own constructor
		// activates the peer once.
		if (getClass () == VF_1.class)
			mono.android.TypeManager.Activate ("A.VF`1, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle)
	{
		return n_onCreateView (inflater, group, bundle);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle);


	@Override
	public void onDestroyView ()
	{
		n_onDestroyView ();
	}

	private native void n_onDestroyView ();


	@Override
	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();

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
