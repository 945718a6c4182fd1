// Stand-in for the host platform: a transaction handle; the operation service rolls back on an exception, and what
// a new transaction did stays when it ends.
package kd.bos.db.tx;

import kd.bos.host.Store;

public class TXHandle implements AutoCloseable {
    private static final TXHandle CURRENT = new TXHandle(false);
    private final Object before;

    TXHandle(boolean requiresNew) {
        before = requiresNew ? Store.snapshot() : null;
    }

    public static TXHandle get() {
        return CURRENT;
    }

    public void setRollback(boolean rollback) {
    }

    @Override
    public void close() {
        if (before != null) {
            Store.commit(before);
        }
    }
}
