/*
 * Declares a container of resources, keyed by type, an integer format, a locale and a
 * default-locale flag. Resources can be found by name and key or by a MimeHeader filter, added,
 * checked for, and removed as a collection. Arrays can be filtered by name, with or without case.
 * Resource names can be read singly or joined.
 */
package unnamed;

import java.util.Collection;

/**
 * Container of loaded resources.
 */
public interface ResourceStore
{
    // resource path separator
    public final static char SEPARATOR = "/".charAt(0);

    /**
     * Looks up resources by name and key. Bad arguments may raise IllegalArgumentException or
     * TextException.
     */
    public abstract Resource[] findResources(String type, int format, String name, String key) throws TextException, IllegalArgumentException;

    public abstract Resource[] findResources(String type, int format, String locale, boolean defaultLocale, MimeHeader filter) throws TextException, IllegalArgumentException;

    public abstract void addResource(String type, int format, String locale, boolean defaultLocale, Resource resource) throws TextException, IllegalArgumentException;

    public abstract void removeAll(Collection c);

    public abstract boolean containsResource(String type, int format, String locale, boolean defaultLocale, Resource resource);

    /**
     * Works on the given array only, matching names exactly or ignoring case.
     */
    public abstract Resource[] filterResources(String type, int format, String name, boolean caseInsensitive, Resource[] resources);

    public abstract String getResourceName(Resource resource);

    public abstract String joinResourceNames(Resource[] resources) throws IllegalArgumentException;
}
