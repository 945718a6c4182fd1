// Stand-in for the host platform: makes a request context for a user the current one.
package kd.bos.schedule.utils;

import kd.bos.context.RequestContext;

public final class RequestContextUtils {
    private RequestContextUtils() {
    }

    public static RequestContext createRequestContext(String tenantId, String accountId, String userId) {
        RequestContext context = new RequestContext(tenantId, accountId, userId);
        RequestContext.set(context);
        return context;
    }
}
