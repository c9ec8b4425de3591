/*
 * Holds a single constant, YES, whose code is read through getValue.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * @Description 是否，与布尔字段的存储值一致
 */
public enum DefaultEnum {
    YES("1");

    private final String value;

    DefaultEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
