/*
 * Implements RequestListener by forwarding each of its five callbacks, with both of its arguments,
 * to a private native method bound through the mono.android runtime. Every callback carries a
 * second Object argument that is passed through unchanged alongside the result or error.
 * Registration happens once at class load, activation happens in the no-argument constructor, and
 * refList keeps runtime-supplied objects reachable.
 */
package mono.com.deezer.sdk;

public class RequestListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
com.garlemex.sdk.RequestListener {
/** @hide */
static final String __md_methods;
static {
	// Each entry pairs a native name with a JNI descriptor and then the handler that serves it;
	// for example, (Ljava/lang/String;Ljava/lang/Object;)V means n_onComplete takes a String and
	// an Object and returns void, and each descriptor must match the declaration below.
	__md_methods = 
		"n_onComplete:(Ljava/lang/String;Ljava/lang/Object;)V:GetOnDeezerComplete_Ljava_lang_String_Ljava_lang_Object_Handler:Com.Deezer.Sdk.IRequestListenerInvoker, Appmachine.Deezer.Android\n" +
		"n_onDeezerError:(Lcom/garlemex/sdk/DeezerError;Ljava/lang/Object;)V:GetOnDeezerExceptionError_Lcom_garlemex_sdk_DeezerError_Ljava_lang_Object_Handler:Com.Deezer.Sdk.IRequestListenerInvoker, Appmachine.Deezer.Android\n" +
		"n_onIOException:(Ljava/io/IOException;Ljava/lang/Object;)V:GetOnIOException_Ljava_io_IOException_Ljava_lang_Object_Handler:Com.Deezer.Sdk.IRequestListenerInvoker, Appmachine.Deezer.Android\n" +
		"n_onMalformedURLException:(Ljava/net/MalformedURLException;Ljava/lang/Object;)V:GetOnMalformedURLException_Ljava_net_MalformedURLException_Ljava_lang_Object_Handler:Com.Deezer.Sdk.IRequestListenerInvoker, Appmachine.Deezer.Android\n" +
		"n_onOAuthException:(Lcom/garlemex/sdk/OAuthException;Ljava/lang/Object;)V:GetOnOAuthExceptionError_Lcom_garlemex_sdk_OAuthException_Ljava_lang_Object_Handler:Com.Deezer.Sdk.IRequestListenerInvoker, Appmachine.Deezer.Android\n" +
		"";
	mono.android.Runtime.register ("Com.Deezer.Sdk.IRequestListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", RequestListenerImplementor.class, __md_methods);
}


	public RequestListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Only an object of exactly this class is activated here, and subclass instances skip the
		// call.
		if (getClass () == RequestListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Deezer.Sdk.IRequestListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onComplete (java.lang.String p0, java.lang.Object p1)
	{
		// Arguments pass to the native side as received, with no null check.
		n_onComplete (p0, p1);
	}

	private native void n_onComplete (java.lang.String p0, java.lang.Object p1);


	@Override
	public void onDeezerError (com.garlemex.sdk.DeezerError p0, java.lang.Object p1)
	{
		n_onDeezerError (p0, p1);
	}

	private native void n_onDeezerError (com.garlemex.sdk.DeezerError p0, java.lang.Object p1);


	@Override
	public void onIOException (java.io.IOException p0, java.lang.Object p1)
	{
		n_onIOException (p0, p1);
	}

	private native void n_onIOException (java.io.IOException p0, java.lang.Object p1);


	@Override
	public void onMalformedURLException (java.net.MalformedURLException p0, java.lang.Object p1)
	{
		n_onMalformedURLException (p0, p1);
	}

	private native void n_onMalformedURLException (java.net.MalformedURLException p0, java.lang.Object p1);


	@Override
	public void onOAuthException (com.garlemex.sdk.OAuthException p0, java.lang.Object p1)
	{
		n_onOAuthException (p0, p1);
	}

	private native void n_onOAuthException (com.garlemex.sdk.OAuthException p0, java.lang.Object p1);

	java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so an object that never receives a reference never allocates
		// it.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing keeps the list allocated for later additions.
		if (refList != null)
			refList.clear ();
	}
}
