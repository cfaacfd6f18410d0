// Stand-in for Mono.Android's mono.android.Runtime (the Xamarin runtime is not part of this
// project): it records each registration of a Java peer with its managed type, so the peers run
// here; their native methods stay unbound.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Runtime {
    /** One register call: the managed type, the Java peer class and its method table. */
    public static final class Registration {
        public final String managedType;
        public final Class<?> peerClass;
        public final String methods;

        Registration(String managedType, Class<?> peerClass, String methods) {
            this.managedType = managedType;
            this.peerClass = peerClass;
            this.methods = methods;
        }
    }

    private static final List<Registration> registrations = Collections.synchronizedList(new ArrayList<>());

    private Runtime() {
    }

    /**
     * Only records the call, while Mono.Android's register is native and binds the peer's native
     * methods.
     */
    public static void register(String managedType, Class<?> peerClass, String methods) {
        registrations.add(new Registration(managedType, peerClass, methods));
    }

    public static List<Registration> getRegistrations() {
        synchronized (registrations) {
            return new ArrayList<>(registrations);
        }
    }
}
