/*
 * The one place that maps each service interface of the app to its implementation. Instances are
 * created on first use and shared.
 */
package kd.hr.hspm.business;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hspm.business.application.infocollect.IInfoCollectRecordApplicationService;
import kd.hr.hspm.business.application.infocollect.InfoCollectRecordApplicationServiceImpl;
import kd.hr.hspm.business.approval.ApprovalInfoApplicationServiceImpl;
import kd.hr.hspm.business.approval.IApprovalInfoApplicationService;
import kd.hr.hspm.business.domain.airecognition.entity.CertAiRecognitionLogImpl;
import kd.hr.hspm.business.domain.airecognition.entity.ICertAiRecognitionLog;

/**
 * 服务工厂
 */
public final class ServiceFactory {
    /**
     * Maps each interface to its implementation class. It is filled once in the static block and
     * only read afterwards, so a new service needs one more put here.
     */
    private static final Map<Class<?>, Class<?>> IMPLEMENTATIONS = new HashMap<>();
    /**
     * Holds one shared instance per interface, created on first request.
     * ConcurrentHashMap.computeIfAbsent applies the factory function at most once per key, even
     * when first calls arrive at the same time.
     */
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    static {
        IMPLEMENTATIONS.put(ICertAiRecognitionLog.class, CertAiRecognitionLogImpl.class);
        IMPLEMENTATIONS.put(IApprovalInfoApplicationService.class, ApprovalInfoApplicationServiceImpl.class);
        IMPLEMENTATIONS.put(IInfoCollectRecordApplicationService.class, InfoCollectRecordApplicationServiceImpl.class);
    }

    private ServiceFactory() {
    }

    /**
     * Returns the cached instance or builds one with the implementation's no-argument constructor.
     * An unmapped interface throws IllegalArgumentException and caches nothing. A reflective
     * failure is wrapped in IllegalStateException. type.cast checks that the stored object really
     * is of the requested type.
     */
    public static <T> T getService(Class<T> type) {
        return type.cast(INSTANCES.computeIfAbsent(type, key -> {
            Class<?> implementation = IMPLEMENTATIONS.get(key);
            if (implementation == null) {
                throw new IllegalArgumentException("no implementation for " + key.getName());
            }
            try {
                return implementation.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + implementation.getName(), e);
            }
        }));
    }
}
