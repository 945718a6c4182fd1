// Stand-in for the host platform: the number of work threads.
package kd.bos.schedule.zk;

public final class ZkConfig {
    private ZkConfig() {
    }

    public static int getNumOfWorkThread() {
        return Runtime.getRuntime().availableProcessors();
    }
}
