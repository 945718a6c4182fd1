/*
 * Status of an employee's info-collection record, stored by its code in collectstatus.
 */
package kd.hr.hspm.common.enums;

/**
 * 信息采集状态
 */
public enum CollectStatusEnum {
    WAIT_SEND("1"), // 待发起
    WAIT_SUBMIT("2"), // 待提交
    SUBMITTED("3"), // 已提交
    REJECTED("4"), // 驳回待提交
    AUDITING("5"), // 审批中
    AUDIT_PASSED("6"), // 审批通过
    AUDIT_FAILED("7"), // 审批不通过
    TERMINATED("8"); // 已终止

    private final String code;

    CollectStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
