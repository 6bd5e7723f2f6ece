/*
 * Declares loading Plugin instances for a Context and initializing them.
 */
package priteRa;

import android.content.Context;

import java.util.List;

public interface PluginLoader {
    List<Plugin> loadPlugins(Context context);
    void initPlugins(Context context);
}
