// Stand-in for the host platform: a transaction handle; the operation service rolls back on an exception.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private static final TXHandle CURRENT = new TXHandle();

    public static TXHandle get() {
        return CURRENT;
    }

    public void setRollback(boolean rollback) {
    }

    @Override
    public void close() {
    }
}
