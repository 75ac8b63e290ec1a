/*
 * A named object with a settable name and a separate label.
 */
package unnamed;

public interface Principal {

  String getName();

  void setName(String name);

  String getLabel();

}
