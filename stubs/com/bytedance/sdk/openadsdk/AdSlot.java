/*
 * Stand-in for the ad SDK, which is not served: the description of one ad request. The
 * placeholder loaders read the sizes and the ad count from it.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Copies the Builder's settings once, when build() runs, so Builder calls made afterwards do not
 * change an AdSlot already built; only four of the settings can be read, and only from inside this
 * package.
 */
public final class AdSlot {
    private final String codeId;
    private final int downloadType;
    private final float expressViewAcceptedWidth;
    private final float expressViewAcceptedHeight;
    private final int imageAcceptedWidth;
    private final int imageAcceptedHeight;
    private final boolean supportDeepLink;
    private final int orientation;
    private final int adCount;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        downloadType = builder.downloadType;
        expressViewAcceptedWidth = builder.expressViewAcceptedWidth;
        expressViewAcceptedHeight = builder.expressViewAcceptedHeight;
        imageAcceptedWidth = builder.imageAcceptedWidth;
        imageAcceptedHeight = builder.imageAcceptedHeight;
        supportDeepLink = builder.supportDeepLink;
        orientation = builder.orientation;
        adCount = builder.adCount;
    }

    /** In dp; 0 when not set. */
    float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    /** In dp; 0 when not set. */
    float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    /** In px; 0 when not set. */
    int getImageAcceptedHeight() {
        return imageAcceptedHeight;
    }

    int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private String codeId;
        private int downloadType;
        private float expressViewAcceptedWidth;
        private float expressViewAcceptedHeight;
        private int imageAcceptedWidth;
        private int imageAcceptedHeight;
        private boolean supportDeepLink;
        private int orientation;
        /**
         * Starts at one, so a slot built without setAdCount asks for a single banner.
         */
        private int adCount = 1;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        /** Width and height in dp. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressViewAcceptedWidth = width;
            this.expressViewAcceptedHeight = height;
            return this;
        }

        /** Width and height in px. */
        public Builder setImageAcceptedSize(int width, int height) {
            this.imageAcceptedWidth = width;
            this.imageAcceptedHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
