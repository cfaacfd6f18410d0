// Stand-in for Mono.Android's mono.android.TypeManager (the Xamarin runtime is not part of this
// project): it records each activation of a managed peer (managed type, constructor signature,
// Java instance, arguments) instead of creating the managed object.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TypeManager {
    /** One Activate call. */
    public static final class Activation {
        public final String managedType;
        public final String signature;
        public final Object instance;
        public final Object[] arguments;

        Activation(String managedType, String signature, Object instance, Object[] arguments) {
            this.managedType = managedType;
            this.signature = signature;
            this.instance = instance;
            this.arguments = arguments;
        }
    }

    private static final List<Activation> activations = Collections.synchronizedList(new ArrayList<>());

    private TypeManager() {
    }

    /**
     * Only records the call, while Mono.Android's Activate creates the managed object for the
     * instance through native code.
     */
    public static void Activate(String managedType, String signature, Object instance, Object[] arguments) {
        activations.add(new Activation(managedType, signature, instance, arguments));
    }

    public static List<Activation> getActivations() {
        synchronized (activations) {
            return new ArrayList<>(activations);
        }
    }
}
