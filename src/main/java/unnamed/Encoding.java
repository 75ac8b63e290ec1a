package unnamed;

/**
 * The server type an FTP site's listings are read as (the site's server type, e.g. "UNIX",
 * "WINDOWS", "VMS"); without one the client asks the server (SYST).
 */
public final class Encoding {
    /**
     * The name is null until set and is kept exactly as given.
     */
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
