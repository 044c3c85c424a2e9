// Stand-in for the Xamarin.Android runtime's mono.android.IGCUserPeer (the host, not part of this
// project): the interface every generated Java peer implements.
package mono.android;

public interface IGCUserPeer {

	void monodroidAddReference (java.lang.Object obj);

	void monodroidClearReferences ();
}
