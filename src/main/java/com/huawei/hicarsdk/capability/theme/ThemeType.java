package com.huawei.hicarsdk.capability.theme;

/**
 * Description: [Description] 主题类型
 */
public enum ThemeType {
    /**
     * 白色主题
     *
     */
    WHITE(0),

    /**
     * 黑色主题
     *
     */
    DARK(1);

    /**
     * 主题对应的int值
     *
     */
    public int value;

    ThemeType(int value) {
        this.value = value;
    }


    /**
     * Description: [Description] 获取主题枚举，未知值返回DARK
     *
     * @param value int
     * @return ThemeType
     */
    public static ThemeType fromValue(int value) {
        // Anything other than 0 or 1 falls through to DARK, so an unknown value cannot be told
        // apart from a dark theme.
        for (ThemeType type : ThemeType.values()) {
            if (value == type.getValue()) {
                return type;
            }
        }

        return DARK;
    }

    /**
     * 返回主题枚举定义具体值.
     *
     * @return themeType code value
     */
    public int getValue() {
        return value;
    }
}
