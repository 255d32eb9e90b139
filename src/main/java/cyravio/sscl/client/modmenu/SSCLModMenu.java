/*
 * Groups every config returned by SSCL.configs() by its mod id and gives Mod Menu one screen
 * factory per mod. Each factory builds an SSCLConfigScreen over that mod's configs, with the
 * screen Mod Menu passes as its parent.
 */
package cyravio.sscl.client.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cyravio.sscl.SSCL;
import cyravio.sscl.config.Config;

public final class SSCLModMenu implements ModMenuApi {

    @Override
    public Map<String, ConfigScreenFactory<?>> getProvidedConfigScreenFactories() {
        // LinkedHashMap keeps mods in the order their first config appears, and keeps configs
        // within a mod in registration order.
        var configsByMod = new LinkedHashMap<String, List<Config>>();

        for (var config : SSCL.configs()) {
            configsByMod.computeIfAbsent(config.modId(), ignored -> new ArrayList<>()).add(config);
        }

        var factories = new LinkedHashMap<String, ConfigScreenFactory<?>>();

        for (var entry : configsByMod.entrySet()) {
            // The immutable snapshot is taken once here, so every screen a factory builds later
            // gets the same list.
            var configs = List.copyOf(entry.getValue());

            factories.put(
                    entry.getKey(),
                    parent -> new SSCLConfigScreen(parent, configs)
            );
        }

        return factories;
    }

}
