/*
 * Backs a BaseAdapter entirely with native code: count, item, item id and row view each go through
 * a private native method bound in the static block, and the constructor activates the managed
 * peer.
 */
package app.ui;

public class WN
	extends android.widget.BaseAdapter
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_getCount:()I:GetGetCountHandler\n" +
			"n_getItem:(I)Ljava/lang/Object;:GetGetItem_IHandler\n" +
			"n_getItemId:(I)J:GetGetItemId_IHandler\n" +
			"n_getView:(ILandroid/view/View;Landroid/view/ViewGroup;)Landroid/view/View;:GetGetView_ILandroid_view_View_Landroid_view_ViewGroup_Handler\n" +
			"";
		mono.android.Runtime.register ("A.WN, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", WN.class, __md_methods);
	}


	public WN () throws java.lang.Throwable
	{
		super ();
		if (getClass () == WN.class)
			mono.android.TypeManager.Activate ("A.WN, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	@Override
	public int getCount ()
	{
		// The count sets the valid positions: an adapter view asks for positions 0 to count-1, so
		// a count of 3 yields calls for 0, 1 and 2.
		return n_getCount ();
	}

	private native int n_getCount ();


	@Override
	public java.lang.Object getItem (int position)
	{
		return n_getItem (position);
	}

	private native java.lang.Object n_getItem (int position);


	@Override
	public long getItemId (int position)
	{
		return n_getItemId (position);
	}

	private native long n_getItemId (int position);


	@Override
	public android.view.View getView (int position, android.view.View view, android.view.ViewGroup group)
	{
		// The view argument is a recycled row that may be reused, or null when none is available;
		// the result is whatever the native side returns.
		return n_getView (position, view, group);
	}

	private native android.view.View n_getView (int position, android.view.View view, android.view.ViewGroup group);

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
