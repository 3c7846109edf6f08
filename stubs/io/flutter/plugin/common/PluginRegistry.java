// Stand-in for the Flutter engine's PluginRegistry (v1 embedding): the Registrar a plug-in's registerWith gets.
package io.flutter.plugin.common;

import android.app.Activity;

public interface PluginRegistry {

    interface Registrar {
        BinaryMessenger messenger();

        Activity activity();
    }

    /** The Registrar the host builds: one activity and the messenger its channels share. */
    final class HostRegistrar implements Registrar {
        private final Activity activity;
        private final BinaryMessenger messenger;

        public HostRegistrar(Activity activity, BinaryMessenger messenger) {
            this.activity = activity;
            this.messenger = messenger;
        }

        @Override
        public BinaryMessenger messenger() {
            return messenger;
        }

        @Override
        public Activity activity() {
            return activity;
        }
    }
}
