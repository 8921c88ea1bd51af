/*
 * Implemented by holders of a current command set, such as BaseCanvas, which passes the group to
 * its menu handler.
 */
package unnamed;

public interface CommandSetHolder
{
    void setCurrentCommandSet(final ItemGroup p0);
}
