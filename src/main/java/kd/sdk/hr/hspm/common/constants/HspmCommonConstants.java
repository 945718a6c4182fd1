/*
 * Constants shared by the personnel-file app.
 */
package kd.sdk.hr.hspm.common.constants;

public final class HspmCommonConstants {
    /** 证件类型 1010 身份证的id */
    public static final Long NUMBER_1010_ID = 1010L;

    private HspmCommonConstants() {
    }
}
