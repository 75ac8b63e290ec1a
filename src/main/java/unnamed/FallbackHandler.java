/*
 * A final BaseHandler subclass that adds no members of its own.
 */
package unnamed;

public final class FallbackHandler extends BaseHandler
{
}
