// Stand-in for the old IGAWorks SSP ad API (not served by any registry; Central has only the renamed AdPopcornSSP): ads never fill.
package com.igaworks.ssp.part.nativead.binder;

public class FacebookViewBinder {
    public final int viewId, layoutId;

    private FacebookViewBinder(int viewId, int layoutId) { this.viewId = viewId; this.layoutId = layoutId; }

    public static class Builder {
        private final int viewId, layoutId;
        public Builder(int viewId, int layoutId) { this.viewId = viewId; this.layoutId = layoutId; }
        public Builder adIconViewId(int id) { return this; }
        public Builder adChoicesLayoutId(int id) { return this; }
        public Builder callToActionId(int id) { return this; }
        public Builder adBodyViewId(int id) { return this; }
        public Builder mediaViewId(int id) { return this; }
        public Builder sponsoredViewId(int id) { return this; }
        public Builder titleViewId(int id) { return this; }
        public Builder socialContextId(int id) { return this; }
        public FacebookViewBinder build() { return new FacebookViewBinder(viewId, layoutId); }
    }
}
