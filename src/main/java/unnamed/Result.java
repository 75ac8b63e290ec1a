/*
 * Pairs a data byte array with a modified flag.
 */
package unnamed;

public final class Result
{
    public boolean modified;

    public byte[] data;
}
