// Stand-in for the RongCloud IM SDK (not served; its server can't be had): the registry of input-bar modules.
package io.rong.imkit;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/** RongIM.init leaves one DefaultExtensionModule registered. */
public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> modules = new ArrayList<>();

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** A copy, in registration order, so callers may unregister while iterating. */
    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }

    /** Calls onInit on the module. */
    public void registerExtensionModule(IExtensionModule module) {
        synchronized (this) {
            if (module == null || modules.contains(module)) {
                return;
            }
            modules.add(module);
        }
        module.onInit("");
    }

    public synchronized void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }

    void reset() {
        synchronized (this) {
            modules.clear();
        }
        registerExtensionModule(new DefaultExtensionModule());
    }

    void connected(String token) {
        for (IExtensionModule module : getExtensionModules()) {
            module.onConnect(token);
        }
    }

    void disconnected() {
        for (IExtensionModule module : getExtensionModules()) {
            module.onDisconnect();
        }
    }

    void received(Message message) {
        for (IExtensionModule module : getExtensionModules()) {
            module.onReceivedMessage(message);
        }
    }
}
