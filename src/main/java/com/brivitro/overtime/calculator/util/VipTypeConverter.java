/*
 * Two lookups that are inverses of each other over the three VipGoodsModel names. The comparisons
 * are exact and case-sensitive, and null input matches nothing.
 */
package com.brivitro.overtime.calculator.util;

import com.brivitro.overtime.calculator.loginAndVip.model.VipGoodsModel;

/**
 * Between the membership names the price list shows and the vipType codes the backend stores:
 * "0" permanent, "1" yearly, "2" monthly.
 */
public final class VipTypeConverter {

    private VipTypeConverter() {
    }

    /** The membership name of a code; an unknown code gives an empty name. */
    public static String getVipTypeName(String vipType) {
        // The constant calls equals, so a null code falls through to the empty name.
        if ("0".equals(vipType)) {
            return VipGoodsModel.FOREVER_VIP;
        } else if ("1".equals(vipType)) {
            return VipGoodsModel.YEAR_VIP;
        } else if ("2".equals(vipType)) {
            return VipGoodsModel.MONTH_VIP;
        }
        return "";
    }

    /** The code of a membership name; an unknown name gives null. */
    public static String toVipTypeCode(String vipTypeName) {
        // A null name falls through to null, which a caller must check before use.
        if (VipGoodsModel.FOREVER_VIP.equals(vipTypeName)) {
            return "0";
        } else if (VipGoodsModel.YEAR_VIP.equals(vipTypeName)) {
            return "1";
        } else if (VipGoodsModel.MONTH_VIP.equals(vipTypeName)) {
            return "2";
        }
        return null;
    }
}
