// Stand-in for the Xamarin.Android runtime's mono.android.Runtime (the host, not part of this
// project). It records what each peer registers; it cannot bind the n_ native methods, which the
// real runtime binds to managed code that is not here.
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {

	/** A managed type registered by a peer class, with its table of native methods. */
	public static final class Registration {
		public final Class<?> peerClass;
		public final String methods;

		Registration (Class<?> peerClass, String methods)
		{
			this.peerClass = peerClass;
			this.methods = methods;
		}
	}

	/** Managed type name -> what was registered under it. */
	public static final Map<String, Registration> registered = new ConcurrentHashMap<String, Registration> ();

	private Runtime ()
	{
	}

	public static void register (String managedType, Class<?> peerClass, String methods)
	{
		// Records only; Xamarin.Android's runtime binds the native methods.
		registered.put (managedType, new Registration (peerClass, methods));
	}
}
