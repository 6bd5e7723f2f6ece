/*
 * Maps each plugin's getType to the plugin; a null list leaves the map empty, and duplicate types
 * keep the last plugin.
 */
package priteRa;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServiceRegistry {
    public Map<Class<?>, Plugin> servicesByType = new HashMap<>();

    public ServiceRegistry(List<Plugin> services) {
        if (services == null) {
            return;
        }

        for (Plugin svc : services) {
            servicesByType.put(svc.getType(), svc);
        }
    }


}
