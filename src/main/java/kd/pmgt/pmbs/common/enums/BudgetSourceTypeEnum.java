/*
 * Budget source types, each mapped to the string code that getValue returns.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * @Description 预算来源类型：外部（OUT）、总预算（TOTAL）
 */
public enum BudgetSourceTypeEnum {
    OUT("OUT"),
    TOTAL("TOTAL");

    private final String value;

    BudgetSourceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
