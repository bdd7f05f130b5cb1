/*
 * Holds shared constants for the HiCar bridge: result codes and bundle keys read by the operation
 * manager and the permission activity, plus a lookup from a news category name to the file name of
 * its icon image. The lookup keeps no state, so it can be called from any thread.
 */
package com.obdelia.hicar;

public class CategoryIcons {

    /**
     * Key under which HiCarMediaOperationMgr stores its integer status (RESULT_OK, RESULT_ERROR or
     * RESULT_NOT_READY) in each reply bundle.
     */
    public static final String RESULT_KEY = "result";
    public static final String ERROR_CODE_KEY = "errorCode";
    /**
     * These prefixes match the start of the literal extras keys and custom action names handled in
     * HiCarMediaService's custom action switch.
     */
    public static final String BUNDLE_PREFIX = "hicar.media.bundle.";
    public static final String ACTION_PREFIX = "hicar.media.action.";
    public static final String METADATA_PREFIX = "hicar.media.metadata.";
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 999;
    /**
     * Sent instead of RESULT_ERROR when HiCar is not enabled, so the caller can tell "not ready"
     * apart from a start or restart that failed.
     */
    public static final int RESULT_NOT_READY = 100;
    public static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Request code PermissionActivity passes to EventMgr.sendEvent when it reports the agreement
     * result, together with ERROR_CODE_KEY.
     */
    public static final int PERMISSION_REQUEST_CODE = 301000;
    public static final String DEFAULT_TAB = "tab:0";
    /**
     * Maps each of sixteen category names to a fixed asset file name. Any other name falls back to
     * the same file as the first case, so the result is never null. A null name throws
     * NullPointerException, because a switch on a String calls hashCode on it.
     */
    public static final String getCategoryIcon(String categoryName) {
        String iconName;
        switch (categoryName) {
            case "推荐":
                iconName = "hicar_tuijian.png";
                break;
            case "热点":
                iconName = "hicar_redian.png";
                break;
            case "人文":
                iconName = "hicar_renwen.png";
                break;
            case "体育":
                iconName = "hicar_tiyu.png";
                break;
            case "娱乐":
                iconName = "hicar_yule.png";
                break;
            case "财经":
                iconName = "hicar_caijing.png";
                break;
            case "科技":
                iconName = "hicar_keji.png";
                break;
            case "教育":
                iconName = "hicar_jiaoyu.png";
                break;
            case "军事":
                iconName = "hicar_junshi.png";
                break;
            case "国内":
                iconName = "hicar_guonei.png";
                break;
            case "国际":
                iconName = "hicar_guoji.png";
                break;
            case "旅游":
                iconName = "hicar_lvyou.png";
                break;
            case "生活":
                iconName = "hicar_shenghuo.png";
                break;
            case "汽车":
                iconName = "hicar_qiche.png";
                break;
            case "社会":
                iconName = "hicar_shehui.png";
                break;
            case "关注":
                iconName = "hicar_guanzhu.png";
                break;
            default:
                iconName = "hicar_tuijian.png";
                break;
        }
        return iconName;
    }


}
