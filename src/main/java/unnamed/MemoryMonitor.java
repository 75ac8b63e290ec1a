/*
 * Exposes JVM heap figures as a size: width is total heap bytes, height is bytes in use.
 */
package unnamed;

public final class MemoryMonitor implements Size2D
{
    private Runtime runtime = Runtime.getRuntime();
    
    public final float getWidth()
    {
        return runtime.totalMemory();
    }
    
    public final float getHeight()
    {
        return runtime.totalMemory() - runtime.freeMemory();
    }
}
