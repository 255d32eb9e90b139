package cyravio.sscl.config;

/**
 * Side where this config is intended to be used.
 */
public enum ConfigSide {
    /**
     * Configuration for the client.
     */
    CLIENT,

    /**
     * Configuration for the dedicated server side.
     */
    SERVER,

    /**
     * Configuration shared by both client and server.
     */
    COMMON
}
