/*
 * Declares a single source that supplies a Result when asked.
 */
package unnamed;

public interface ValueProvider {
        
    public Result getValue();
    
}
