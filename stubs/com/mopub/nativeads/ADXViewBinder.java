// Stand-in for the ADX SDK's ADXViewBinder (not served by any registry): the view ids of an ADX native ad layout.
// Nothing in the build renders ADX ads; NativeAdFactory keeps the binder per ad unit.
package com.mopub.nativeads;

public class ADXViewBinder {
    final int layoutId;
    final int titleId;
    final int textId;
    final int adIconViewContainerId;
    final int callToActionId;
    final int mediaViewContainerId;
    final int adChoiceContainerId;

    private ADXViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        textId = builder.textId;
        adIconViewContainerId = builder.adIconViewContainerId;
        callToActionId = builder.callToActionId;
        mediaViewContainerId = builder.mediaViewContainerId;
        adChoiceContainerId = builder.adChoiceContainerId;
    }

    public static class Builder {
        private final int layoutId;
        private int titleId;
        private int textId;
        private int adIconViewContainerId;
        private int callToActionId;
        private int mediaViewContainerId;
        private int adChoiceContainerId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) { titleId = id; return this; }

        public Builder textId(int id) { textId = id; return this; }

        public Builder adIconViewContainerId(int id) { adIconViewContainerId = id; return this; }

        public Builder callToActionId(int id) { callToActionId = id; return this; }

        public Builder mediaViewContainerId(int id) { mediaViewContainerId = id; return this; }

        public Builder adChoiceContainerId(int id) { adChoiceContainerId = id; return this; }

        public ADXViewBinder build() {
            return new ADXViewBinder(this);
        }
    }
}
