// Stand-in for the Xamarin.Android runtime's mono.android.TypeManager (the host, not part of this
// project). It records each activation of a managed peer; the real runtime would construct the
// managed object here.
package mono.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TypeManager {

	/** One call of Activate. */
	public static final class Activation {
		public final String managedType;
		public final String signature;
		public final Object instance;
		public final Object[] arguments;

		Activation (String managedType, String signature, Object instance, Object[] arguments)
		{
			this.managedType = managedType;
			this.signature = signature;
			this.instance = instance;
			this.arguments = arguments;
		}
	}

	public static final List<Activation> activations = new CopyOnWriteArrayList<Activation> ();

	private TypeManager ()
	{
	}

	public static void Activate (String managedType, String signature, Object instance, Object[] arguments)
	{
		// Records only; Xamarin.Android constructs the managed peer object here.
		activations.add (new Activation (managedType, signature, instance, arguments));
	}
}
