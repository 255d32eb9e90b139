// Stand-in for Mod Menu's ModMenuApi: the `modmenu` entrypoint that hands Mod Menu the config screens of mods.
package com.terraformersmc.modmenu.api;

import java.util.Map;

public interface ModMenuApi {
    Map<String, ConfigScreenFactory<?>> getProvidedConfigScreenFactories();
}
