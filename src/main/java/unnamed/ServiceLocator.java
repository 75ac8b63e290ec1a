package unnamed;

/**
 * Finds the key provider for a protected archive (TrueZIP's KeyManager).
 */
public abstract class ServiceLocator extends de.schlichtherle.key.KeyManager
{
    /** Hands out providers of useType where providers of forType are asked for. */
    protected final void mapType(Class forType, Class useType)
    {
        // Lets a subclass name the provider type that answers requests for another type.
        mapKeyProviderType(forType, useType);
    }

    /** Resets all key providers, so that their keys are asked for again. */
    public static void resetDefaults()
    {
        // Applies to all archives: every key is asked for again on next use.
        resetKeyProviders();
    }
}
