/*
 * Queries the car's attributes: queryCarAttributes sends an empty request through the inherited
 * get on the CAR_ATTRIBUTES route. The reply Bundle is parsed by CarAttributesConverter, which is
 * built around the caller's callback and turns the reply into a CarAttributes. Reply keys are
 * mapped field by field to the builder, with empty-string or numeric defaults. A lazily created
 * shared instance is handed out by getInstance.
 */
package com.huawei.hicarsdk.capability.attributes;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hicarsdk.capability.CapabilityType;
import com.huawei.hicarsdk.capability.common.Callback;
import com.huawei.hicarsdk.capability.request.BaseRequest;
import com.huawei.hicarsdk.ipc.BundleCallback;
import com.huawei.hicarsdk.ipc.CapabilityService;
import com.huawei.hicarsdk.util.BundleUtils;
import com.huawei.hicarsdk.util.HiCarLog;

/**
 * *车属性服务
 */
public class CarAttributesMgr extends CapabilityService {
    public static final String TAG3 = "CarAttributesMgr ";

    public static CarAttributesMgr instance;

    public static synchronized CarAttributesMgr getInstance() {
        if (instance == null) {
            instance = new CarAttributesMgr();
        }
        return instance;
    }

    /**
     * *查询车属性
     * @param context   应用信息
     * @param callback  回调
     */
    public void queryCarAttributes(Context context, Callback<CarAttributes> callback) {
        // Null inputs are only logged; the callback is never invoked in this case.
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG3, "query car attributes params is null");
            return;
        }
        get(context, new BaseRequest() {
            @Override
            public Bundle createParams() {
                // The query carries no parameters, only an empty Bundle.
                return new Bundle();
            }
        },
                new CarAttributesConverter(callback), CapabilityType.CAR_ATTRIBUTES);
    }

    /**
     * 转换bundle 数据为模型方法
     */
    private class CarAttributesConverter extends BundleCallback {
        /**
         * -1 is passed as the errorCode default, so a reply without errorCode counts as a failure;
         * it is also the cockpitPosition default, which fromCode maps to LEFT_RUDDER.
         */
        public static final int DEFAULT_ERROR_CODE = -1;

        /**
         * carType default used when the reply has no carType key.
         */
        public static final int DEFAULT_CAR_TYPE = 0;

        public static final String KEY_COCKPIT_POSITION = "cockpitPosition";

        public static final String KEY_NICK_NAME = "nickName";

        public static final String KEY_MODEL = "model";

        public static final String KEY_VENDOR = "vendor";

        public static final String KEY_CAR_MODULE_ID = "carModuleId";

        public static final String KEY_CAR_SUB_MODULE_ID = "carSubModuleId";

        public static final String KEY_CAR_ID = "carId";

        public static final String KEY_CAR_TYPE = "carType";

        public CarAttributesConverter(Callback<CarAttributes> callback) {
            super(callback);
        }

        @Override
        public Object parse(Bundle bundle) {
            return toCarAttributes(bundle);
        }

        public CarAttributes toCarAttributes(Bundle bundle) {
            // A null reply becomes a failed result with code 501 and an empty description.
            if (bundle == null) {
                return new CarAttributes.CarAttributesBuilder(501, "").build();
            }
            int resultCode = BundleUtils.getInt(bundle, "errorCode", DEFAULT_ERROR_CODE);
            // Any non-zero code, including the -1 default, yields a result holding only the code
            // and errorDes.
            if (resultCode != 0) {
                String desc = BundleUtils.getString(bundle, "errorDes", "");
                return new CarAttributes.CarAttributesBuilder(resultCode, desc).build();
            }
            // Success path: errorCode is 0 here, so build() copies every value set below; string
            // keys use empty-string defaults and carType uses 0.
            CarAttributes.CarAttributesBuilder builder = new CarAttributes.CarAttributesBuilder(resultCode, "");
            builder.setRudderSide(CarAttributes.RudderSide.fromCode(
                    BundleUtils.getInt(bundle, KEY_COCKPIT_POSITION, DEFAULT_ERROR_CODE)))
                    .setNickName(BundleUtils.getString(bundle, KEY_NICK_NAME, ""))
                    .setVendor(BundleUtils.getString(bundle, KEY_VENDOR, ""))
                    .setModel(BundleUtils.getString(bundle, KEY_MODEL, ""))
                    .setModuleId(BundleUtils.getString(bundle, KEY_CAR_MODULE_ID, ""))
                    .setSubModuleId(BundleUtils.getString(bundle, KEY_CAR_SUB_MODULE_ID, ""))
                    .setCarId(BundleUtils.getString(bundle, KEY_CAR_ID, ""))
                    .setCarType(BundleUtils.getInt(bundle, KEY_CAR_TYPE, DEFAULT_CAR_TYPE));
            return builder.build();
        }
    }
}
