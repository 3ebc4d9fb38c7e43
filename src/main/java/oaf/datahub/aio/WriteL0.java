/*
 * Lowest write layer: setData stages the bytes, then write starts sending them and returns whether
 * the start succeeded.
 */
package oaf.datahub.aio;

public interface WriteL0 {
    void setData(byte[] data);

    boolean write();

}
