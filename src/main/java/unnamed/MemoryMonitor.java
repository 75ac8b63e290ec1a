package unnamed;

/**
 * Reports JVM heap figures as floats in bytes.
 */
public final class MemoryMonitor implements MemoryProbe
{
    private Runtime runtime = Runtime.getRuntime();
    
    public final float getTotalMemory()
    {
        return runtime.totalMemory();
    }
    
    public final float getUsedMemory()
    {
        // Used memory is the allocated heap minus its free part.
        return runtime.totalMemory() - runtime.freeMemory();
    }
}
