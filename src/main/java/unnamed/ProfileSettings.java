/*
 * Interface for reading a profile's host, user and two boolean flags, setting the host (which may
 * throw DefaultRecord), and resolving a path from a request and method.
 */
package unnamed;

public interface ProfileSettings
{
    abstract void setHost(String s) throws DefaultRecord;

    abstract String getHost();

    abstract String getUser();

    abstract boolean isAnonymous();

    abstract boolean isPassive();

    abstract String resolvePath(PathRequest bymatch, HttpMethod poolinfo) throws ConfigException;
}
