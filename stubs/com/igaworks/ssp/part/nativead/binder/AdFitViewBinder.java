// Stand-in for the old IGAWorks SSP ad API (not served by any registry; Central has only the renamed AdPopcornSSP): ads never fill.
package com.igaworks.ssp.part.nativead.binder;

public class AdFitViewBinder {
    public final int viewId, layoutId;

    private AdFitViewBinder(int viewId, int layoutId) { this.viewId = viewId; this.layoutId = layoutId; }

    public static class Builder {
        private final int viewId, layoutId;
        public Builder(int viewId, int layoutId) { this.viewId = viewId; this.layoutId = layoutId; }
        public Builder titleViewId(int id) { return this; }
        public Builder profileNameViewId(int id) { return this; }
        public Builder profileIconViewId(int id) { return this; }
        public Builder callToActionButtonId(int id) { return this; }
        public Builder mediaViewId(int id) { return this; }
        public AdFitViewBinder build() { return new AdFitViewBinder(viewId, layoutId); }
    }
}
