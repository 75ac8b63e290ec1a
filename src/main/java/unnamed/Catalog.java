/*
 * Declares read access to a catalog's names, values, title and description.
 */
package unnamed;

import java.util.List;

public interface Catalog {
    
    List getNames();
    
    List getValues();
    
    String getTitle();
    
    String getDescription();

}
