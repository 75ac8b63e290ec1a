/*
 * Holds a document type's name, public ID, system ID and internal subset. Each constructor sends
 * the values it takes to the setters, which check them through Validator and throw on any error
 * message it returns.
 */
package unnamed;

public final class DocType extends BaseConfig {

   public String name;
   public String publicId;
   public String systemId;
   public String internalSubset;

   public DocType() {
   }

   public DocType(String name) {
      this(name, null, null);
   }

   public DocType(String name, String publicId, String systemId) {
      setName(name);
      setPublicId(publicId);
      setSystemId(systemId);
   }

   /**
    * Only the constructors call this; a non-null message from checkName becomes an
    * IllegalNameException before the field is assigned.
    */
   private DocType setName(String name) {
      String error = Validator.checkName(name);
      if (error != null) {
         throw new IllegalNameException(name, "DocType", error);
      }
      this.name = name;
      return this;
   }

   /**
    * Returns this for chaining; on a validator error it throws before assigning, so the old value
    * stays.
    */
   public DocType setPublicId(String publicId) {
      String error = Validator.checkPublicId(publicId);
      if (error != null) {
         throw new InvalidValueException(publicId, "DocType", error);
      }
      this.publicId = publicId;
      return this;
   }

   public DocType setSystemId(String systemId) {
      String error = Validator.checkSystemId(systemId);
      if (error != null) {
         throw new InvalidValueException(systemId, "DocType", error);
      }
      this.systemId = systemId;
      return this;
   }

   public String toString() {
      return "[DocType: " + new ToStringHelper().format(this) + "]";
   }

}
