package unnamed;

import java.util.Date;

/**
 * An HTTP cookie.
 */
public abstract class BaseCookie {
    /**
     * Stores each argument as given. A null expiry or origin stays null, the same as the field
     * defaults. The fields are public and can change after construction.
     */
    public BaseCookie(String name,
             String value,
             boolean secure,
             Date expires,
             OwnerInfo origin) {

        this.name = name;
        this.value = value;
        this.secure = secure;
        this.expiryDate = expires;
        this.origin = origin;
    }

    /**
     * The name associated with this cookie.
     */
    public String name = null;
    /**
     * The value of this cookie.
     */
    public String value = null;
    /**
     * Whether this cookie should be transferred over a secure connection only.
     */
    public boolean secure = false;

    /**
     * The expiry date of this cookie.
     */
    public Date expiryDate = null;

    /**
     * Where this cookie is set from.
     */
    public OwnerInfo origin = null;
}
