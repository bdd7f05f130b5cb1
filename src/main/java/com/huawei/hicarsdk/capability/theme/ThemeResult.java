/*
 * Theme query result that carries the error code and description from Result, plus the theme type
 * on success.
 */
package com.huawei.hicarsdk.capability.theme;

import com.huawei.hicarsdk.capability.common.Result;

/**
 * Description: [Description] 主题查询结果封装
 */
public class ThemeResult extends Result {
    public ThemeType themeType;

    /**
     * Leaves themeType null.
     */
    public ThemeResult(int error, String errorDes) {
        super(error, errorDes);
    }

    public ThemeResult(ThemeType themeType) {
        super(0, "");
        this.themeType = themeType;
    }

    public ThemeType getThemeType() {
        return themeType;
    }
}
