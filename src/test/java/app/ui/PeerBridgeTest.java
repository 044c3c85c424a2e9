/*
 * Checks the peer bridge through the records kept by mono.android. Runtime.registered maps each
 * managed type name to its peer class and method table, and TypeManager.activations lists every
 * activation with its instance, type, signature and arguments. Loading a class must register a
 * peer, and construction must activate it exactly once.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeerBridgeTest {

	private static final String ASSEMBLY = ", Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null";

	@Test
	public void loadingAPeerRegistersItsManagedTypeAndMethods() throws Exception {
		// Class.forName runs static initializers, so these entries exist without any instance
		// being built.
		Class.forName("app.ui.UY");
		Class.forName("app.ui.WN");
		Class.forName("mono.com.deezer.sdk.player.event.OnPlayerProgressListenerImplementor");

		Runtime.Registration activity = Runtime.registered.get("A.UY" + ASSEMBLY);
		assertEquals(UY.class, activity.peerClass);
		// Each table entry has the form name:signature:handler and ends with a newline.
		assertEquals("n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n", activity.methods);

		Runtime.Registration adapter = Runtime.registered.get("A.WN" + ASSEMBLY);
		assertEquals(WN.class, adapter.peerClass);
		assertArrayEquals(new String[] {"n_getCount:()I", "n_getItem:(I)Ljava/lang/Object;", "n_getItemId:(I)J",
				"n_getView:(ILandroid/view/View;Landroid/view/ViewGroup;)Landroid/view/View;"}, signatures(adapter.methods));

		// This implementor registers under another assembly name, so the full name is spelled out
		// here.
		Runtime.Registration listener = Runtime.registered.get(
				"Com.Deezer.Sdk.Player.Event.IOnPlayerProgressListenerImplementor, Appmachine.Deezer.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null");
		assertArrayEquals(new String[] {"n_onPlayerProgress:(J)V"}, signatures(listener.methods));
	}

	/** The name and JNI signature of each entry of a method table. */
	private static String[] signatures(String methods) {
		List<String> names = new ArrayList<String>();
		// split drops trailing empty strings, so the final newline adds no entry;
		// "n_getCount:()I:H\n" yields "n_getCount:()I".
		for (String entry : methods.split("\n")) {
			String[] fields = entry.split(":");
			names.add(fields[0] + ":" + fields[1]);
		}
		return names.toArray(new String[0]);
	}

	/** The activations of the given object. */
	private static List<TypeManager.Activation> activations(Object peer) {
		List<TypeManager.Activation> found = new ArrayList<TypeManager.Activation>();
		for (TypeManager.Activation activation : TypeManager.activations) {
			// This compares identity, not equals, so only this exact object counts.
			if (activation.instance == peer) {
				found.add(activation);
			}
		}
		return found;
	}

	private static void assertActivatedOnce(Object peer, String managedType, String signature, Object... arguments) {
		List<TypeManager.Activation> activations = activations(peer);
		assertEquals(1, activations.size());
		assertEquals(managedType + ASSEMBLY, activations.get(0).managedType);
		assertEquals(signature, activations.get(0).signature);
		assertArrayEquals(arguments, activations.get(0).arguments);
	}

	@Test
	public void buildingAPeerActivatesItsOwnManagedTypeOnce() throws Throwable {
		assertActivatedOnce(new UY(), "A.UY", "");
		assertActivatedOnce(new WY(), "A.WY", "");
		// Managed names write `1 where Java class names write _1.
		assertActivatedOnce(new WF_1(), "A.WF`1", "");
		assertActivatedOnce(new XF(), "A.XF", "");

		VP vp = new VP();
		assertActivatedOnce(vp, "A.VP", "");
		// With a constructor argument, the signature is the argument's managed type name and the
		// argument array holds vp itself.
		assertActivatedOnce(new WO_1(vp), "A.WO`1", "A.VP" + ASSEMBLY, vp);
		assertActivatedOnce(new WBB(vp), "A.WBB", "A.VP" + ASSEMBLY, vp);
	}
}
