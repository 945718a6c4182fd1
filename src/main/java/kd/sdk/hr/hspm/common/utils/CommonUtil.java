/*
 * Reads the info-group configuration (hspm_infogroupconfig): each row maps an info-group entity
 * (number) to the personnel entity it stands for (originnumber).
 */
package kd.sdk.hr.hspm.common.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Static lookups over hspm_infogroupconfig.
 */
public final class CommonUtil {
    private static final HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("hspm_infogroupconfig");

    private CommonUtil() {
    }

    /**
     * 查询所有的信息组配置
     */
    public static List<Map<String, Object>> listAllConfig() {
        // No filter is passed, and each configuration row becomes a two-entry map that holds only
        // number and originnumber.
        return Arrays.stream(CONFIG_HELPER.query("number,originnumber", null)).map(configDy -> {
            Map<String, Object> config = new HashMap<>(2);
            config.put("number", configDy.getString("number"));
            config.put("originnumber", configDy.getString("originnumber"));
            return config;
        }).collect(Collectors.toList());
    }

    /**
     * 根据实体标识查询原始实体标识，未配置时为实体标识本身
     */
    public static String getOriginNumber(String entityName, List<Map<String, Object>> configs) {
        // The first config whose number equals entityName and whose originnumber isn't blank wins;
        // otherwise the name itself comes back. Example: with hspm_percregroup mapped to
        // hrpi_percre, hspm_percregroup gives hrpi_percre and hrpi_pereduexp gives hrpi_pereduexp.
        // entityName must not be null, because equals is called on it.
        return configs.stream()
                .filter(config -> entityName.equals(config.get("number")))
                .map(config -> (String) config.get("originnumber"))
                .filter(StringUtils::isNotBlank)
                .findFirst().orElse(entityName);
    }
}
