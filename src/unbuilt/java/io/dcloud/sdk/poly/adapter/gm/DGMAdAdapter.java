/*
 * Maps a DCloud ad slot's numeric type to a new loader for that ad format, and reports device
 * support and version details to the ad framework. Type 14 is resolved through reflection from
 * another adapter package, and an unmatched type or a failed lookup yields null.
 */
package io.dcloud.sdk.poly.adapter.gm;

import android.app.Activity;
import android.os.Build;

import io.dcloud.sdk.core.adapter.IAdAdapter;
import io.dcloud.sdk.core.entry.DCloudAdSlot;
import io.dcloud.sdk.core.module.DCBaseAOLLoader;

import java.lang.reflect.Constructor;
import java.util.Map;

public class DGMAdAdapter implements IAdAdapter {
    @Override
    public DCBaseAOLLoader getAd(Activity activity, DCloudAdSlot adSlot) {
        // Types 7 and 15 share the full-screen video loader; any type not listed here falls
        // through to the final null.
        switch (adSlot.getType()) {
            case 1:
                return new DGMSplashAOL(adSlot, activity);
            case 7:
            case 15:
                return new DGMFullScreenVideoAOL(adSlot, activity);
            case 4:
                return new DGMFeedAOLLoader(adSlot, activity);
            case 9:
                return new DGMRewardAOL(adSlot, activity);
            case 10:
                return new DGMDrawAOLLoader(adSlot, activity);
            case 14:
                // Content page is provided by the CSJ adapter, loaded reflectively if present
                try {
                    Class<?> aClass = Class.forName("io.dcloud.sdk.poly.adapter.csj.CSJContentPage");
                    Constructor<?> constructor = aClass.getConstructor(DCloudAdSlot.class, Activity.class);
                    return (DCBaseAOLLoader) constructor.newInstance(adSlot, activity);
                } catch (Exception e) {
                    return null;
                }
        }
        return null;
    }

    @Override
    public boolean isSupport() {
        String primaryAbi = Build.CPU_ABI;
        // The match ignores case and is exact, so "X86" is rejected while "x86_64" still counts as
        // supported.
        return !primaryAbi.equalsIgnoreCase("x86");
    }

    @Override
    public String getAdapterSDKVersion() {
        return "1.9.9.81677";
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public void setPersonalAd(boolean personalized) {
        // The flag is kept on the shared DGMInit instance, not on this adapter.
        DGMInit.getInstance().setPersonalAd(personalized);
    }

    @Override
    public void updatePrivacyConfig(Map<String, Boolean> map) {
    }
}
