/*
 * Implements DialogListener by handing each of its five callbacks to a matching private native
 * method, whose implementations are bound through the mono.android runtime. The static block
 * registers the method table once at class load, the constructor activates the managed object, and
 * refList keeps objects added by the runtime reachable until they are cleared.
 */
package mono.com.deezer.sdk;

public class DialogListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
com.garlemex.sdk.DialogListener {
/** @hide */
static final String __md_methods;
static {
	// Each entry names a native method, its JNI descriptor and a handler, and the descriptor must
	// match the native declaration below; for example, (Landroid/os/Bundle;)V fits n_onComplete
	// taking a Bundle and returning void.
	__md_methods = 
		"n_onCancel:()V:GetOnCancelHandler:Com.Deezer.Sdk.IDialogListenerInvoker, Appmachine.Deezer.Android\n" +
		"n_onComplete:(Landroid/os/Bundle;)V:GetOnComplete_Landroid_os_Bundle_Handler:Com.Deezer.Sdk.IDialogListenerInvoker, Appmachine.Deezer.Android\n" +
		"n_onDeezerError:(Lcom/garlemex/sdk/DeezerError;)V:GetOnDeezerError_Lcom_garlemex_sdk_DeezerError_Handler:Com.Deezer.Sdk.IDialogListenerInvoker, Appmachine.Deezer.Android\n" +
		"n_onError:(Lcom/garlemex/sdk/DialogError;)V:GetOnError_Lcom_garlemex_sdk_DialogError_Handler:Com.Deezer.Sdk.IDialogListenerInvoker, Appmachine.Deezer.Android\n" +
		"n_onOAuthException:(Lcom/garlemex/sdk/OAuthException;)V:GetOnOAuthException_Lcom_garlemex_sdk_OAuthException_Handler:Com.Deezer.Sdk.IDialogListenerInvoker, Appmachine.Deezer.Android\n" +
		"";
	mono.android.Runtime.register ("Com.Deezer.Sdk.IDialogListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", DialogListenerImplementor.class, __md_methods);
}


	public DialogListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// The exact-class check skips activation for subclasses, so a subclass instance is not
		// activated here.
		if (getClass () == DialogListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Deezer.Sdk.IDialogListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onCancel ()
	{
		// Calling any n_ method before its implementation is bound throws UnsatisfiedLinkError.
		n_onCancel ();
	}

	private native void n_onCancel ();


	@Override
	public void onComplete (android.os.Bundle p0)
	{
		n_onComplete (p0);
	}

	private native void n_onComplete (android.os.Bundle p0);


	@Override
	public void onDeezerError (com.garlemex.sdk.DeezerError p0)
	{
		n_onDeezerError (p0);
	}

	private native void n_onDeezerError (com.garlemex.sdk.DeezerError p0);


	@Override
	public void onError (com.garlemex.sdk.DialogError p0)
	{
		n_onError (p0);
	}

	private native void n_onError (com.garlemex.sdk.DialogError p0);


	@Override
	public void onOAuthException (com.garlemex.sdk.OAuthException p0)
	{
		n_onOAuthException (p0);
	}

	private native void n_onOAuthException (com.garlemex.sdk.OAuthException p0);

	java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, and duplicates and null are kept as added.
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
