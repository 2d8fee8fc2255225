/*
 * Wraps constructors of Android ad selection, custom audience, measurement and surface classes in
 * static methods. Apart from the two empty methods, each one returns a new builder or object per
 * call and keeps no state, so calls can come in any order.
 */
package androidx.preference;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;
import android.adservices.common.AdData;
import android.adservices.customaudience.CustomAudience;
import android.adservices.customaudience.JoinCustomAudienceRequest;
import android.adservices.customaudience.LeaveCustomAudienceRequest;
import android.adservices.customaudience.TrustedBiddingData;
import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.WebSourceParams;
import android.net.Uri;
import android.view.SurfaceControl;
import android.window.SurfaceSyncGroup;

/**
 * Factory methods that construct platform API objects.
 */
public final class ApiModelFactory {
    /**
     * Each call returns a separate builder, so different configs can be filled in independently.
     */
    public static AdSelectionConfig.Builder newAdSelectionConfigBuilder() {
        return new AdSelectionConfig.Builder();
    }

    /**
     * The selection id and config go straight to the request constructor without any checks here.
     */
    public static ReportImpressionRequest newReportImpressionRequest(
            long adSelectionId, AdSelectionConfig config) {
        return new ReportImpressionRequest(adSelectionId, config);
    }

    public static AdData.Builder newAdDataBuilder() {
        return new AdData.Builder();
    }

    public static CustomAudience.Builder newCustomAudienceBuilder() {
        return new CustomAudience.Builder();
    }

    public static JoinCustomAudienceRequest.Builder newJoinCustomAudienceRequestBuilder() {
        return new JoinCustomAudienceRequest.Builder();
    }

    public static LeaveCustomAudienceRequest.Builder newLeaveCustomAudienceRequestBuilder() {
        return new LeaveCustomAudienceRequest.Builder();
    }

    public static TrustedBiddingData.Builder newTrustedBiddingDataBuilder() {
        return new TrustedBiddingData.Builder();
    }

    public static DeletionRequest.Builder newDeletionRequestBuilder() {
        return new DeletionRequest.Builder();
    }

    /**
     * Unlike the other builder factories, this one takes the registration URI up front, because
     * the builder constructor requires it.
     */
    public static WebSourceParams.Builder newWebSourceParamsBuilder(Uri registrationUri) {
        return new WebSourceParams.Builder(registrationUri);
    }

    public static SurfaceControl.Transaction newTransaction() {
        return new SurfaceControl.Transaction();
    }

    /**
     * The name is passed unchanged to the sync group constructor.
     */
    public static SurfaceSyncGroup newSurfaceSyncGroup(String name) {
        return new SurfaceSyncGroup(name);
    }

    /**
     * The body is empty, so calling this has no effect.
     */
    public static void noOp() {
        // no op
    }

    /**
     * Like noOp, this returns at once without doing anything.
     */
    public static void noOpAlternate() {
        // no op
    }
}
