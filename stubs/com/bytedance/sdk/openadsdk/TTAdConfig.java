/*
 * Stand-in for the ad SDK, which is not served: the settings passed to TTAdSdk.init. The
 * placeholder ads need none of them, so they are only kept.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    private final String appId;
    private final int[] directDownloadNetworkTypes;
    private final boolean useTextureView;
    private final boolean allowShowNotify;
    private final boolean debug;
    private final boolean supportMultiProcess;
    private final String[] needClearTaskReset;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        directDownloadNetworkTypes = builder.directDownloadNetworkTypes;
        useTextureView = builder.useTextureView;
        allowShowNotify = builder.allowShowNotify;
        debug = builder.debug;
        supportMultiProcess = builder.supportMultiProcess;
        needClearTaskReset = builder.needClearTaskReset;
    }

    public static class Builder {
        private String appId;
        private int[] directDownloadNetworkTypes = new int[0];
        private boolean useTextureView;
        private boolean allowShowNotify;
        private boolean debug;
        private boolean supportMultiProcess;
        private String[] needClearTaskReset = new String[0];

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            this.directDownloadNetworkTypes = networkTypes;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            this.useTextureView = useTextureView;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            this.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder needClearTaskReset(String... activityNames) {
            this.needClearTaskReset = activityNames;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
