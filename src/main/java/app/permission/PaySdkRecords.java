package app.permission;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.dorralin.audio.PermissionHelper.ActionHandler;
import common.DialogDismissCallback;
import core.CheckClickListener2;
import packet.StartClickListener;
import request.PhoneticRequest;
import strategy.VendorStrategy;

/**
 * LIBRARY LEFTOVERS, kept out of the build: the payment SDK's record builder and a device-id
 * library's vendor choice, which R8 had merged into DeviceUtil (ExerciseConstants). Nothing of the
 * app calls them and the SDK classes they name are not available here; kept as they were.
 */
public abstract class PaySdkRecords {

    /**
     * Builds an "NP" record from the current time and the stored sequence. If anything throws, it
     * falls back to an "EX" record with zero time, an empty config and zero sequence. Null comes
     * back only when that fallback also throws.
     */
    public static ActionHandler buildRecord() {
        try {
            long current = System.currentTimeMillis();
            final StartClickListener config = new StartClickListener(CheckClickListener2.getInstance().getConfig());
            final Context context = CheckClickListener2.getInstance().appContext;
            long lastRecordTime;
            // Holding the SequenceLock class lock orders this read with any other code that
            // synchronizes on that class.
            synchronized (SequenceLock.class) {
                lastRecordTime = WeChatLoginDialog.readSeq(context, "alipay_cashier_ap_seq_v");
            }
            // The cast keeps only the low 16 bits of the long, so 70000 becomes 4464.
            return ActionHandler.buildPacket("NP", current, config, (short) lastRecordTime, new DialogDismissCallback(13));
        } catch (Exception e) {
            try {
                return ActionHandler.buildPacket("EX", 0, new StartClickListener(""), (short) 0, new DialogDismissCallback(13));
            } catch (Exception ignored) {
            }
        }
        return null;
    }


    /**
     * Branch order matters. BRAND is matched case-insensitively against each list in turn, and the
     * property checks below run only for brands no earlier branch matched. An empty BRAND returns
     * null.
     */
    public static VendorStrategy vendorStrategy() {
        String vendor = Build.BRAND;
        if (TextUtils.isEmpty(vendor)) {
            return null;
        } else if (vendor.equalsIgnoreCase("huawei") || vendor.equalsIgnoreCase("honor") || vendor.equalsIgnoreCase("华为")) {
            return new PhoneticRequest(1);
        } else if (vendor.equalsIgnoreCase("xiaomi") || vendor.equalsIgnoreCase("redmi") || vendor.equalsIgnoreCase("meitu") || vendor.equalsIgnoreCase("小米") || vendor.equalsIgnoreCase("blackshark")) {
            return new DialogDismissCallback(4);
        } else if (vendor.equalsIgnoreCase("vivo")) {
            return new PhoneticRequest(3);
        } else if (vendor.equalsIgnoreCase("oppo") || vendor.equalsIgnoreCase("oneplus") || vendor.equalsIgnoreCase("realme")) {
            vendors.CheckClickListener2 vendorStrategy = new vendors.CheckClickListener2();
            vendorStrategy.enabled = false;
            return vendorStrategy;
        } else if (vendor.equalsIgnoreCase("lenovo") || vendor.equalsIgnoreCase("zuk")) {
            vendors.StartClickListener vendorStrategy = new vendors.StartClickListener();
            vendorStrategy.flagA = false;
            vendorStrategy.flagB = false;
            return vendorStrategy;
        } else if (vendor.equalsIgnoreCase("nubia")) {
            return new PhoneticRequest(2);
        } else if (vendor.equalsIgnoreCase("samsung")) {
            return new DialogDismissCallback(3);
        } else {
            // If either property is non-empty, the result is the same strategy as the first
            // branch, and this check runs before the brand test beneath it.
            String vivo = DeviceUtil.getSystemProperty("ro.build.version.emui");
            String hw = DeviceUtil.getSystemProperty("hw_sc.build.platform.version");
            if (!TextUtils.isEmpty(vivo) || !TextUtils.isEmpty(hw)) {
                return new PhoneticRequest(1);
            }
            if (vendor.equalsIgnoreCase("meizu") || vendor.equalsIgnoreCase("mblu")) {
                return new DialogDismissCallback(2);
            }
        }
        return null;
    }
}
