// Stand-in for the host platform: the current request's tenant, account, user and trace id, per thread.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(
            () -> new RequestContext("tenant", "account", "0"));
    private final String tenantId;
    private final String accountId;
    private final String userId;
    private final String traceId = UUID.randomUUID().toString();

    public RequestContext(String tenantId, String accountId, String userId) {
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.userId = userId;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static RequestContext getOrCreate() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTraceId() {
        return traceId;
    }
}
