// Stand-in for the old IGAWorks SSP ad API (not served by any registry; Central has only the renamed AdPopcornSSP): ads never fill.
package com.igaworks.ssp.part.nativead.binder;

public class IgawViewBinder {
    public final int layoutId;

    private IgawViewBinder(int layoutId) { this.layoutId = layoutId; }

    public static class Builder {
        private final int layoutId;
        public Builder(int layoutId) { this.layoutId = layoutId; }
        public Builder mainImageViewId(int id) { return this; }
        public Builder iconImageViewId(int id) { return this; }
        public Builder titleViewId(int id) { return this; }
        public Builder descViewId(int id) { return this; }
        public Builder callToActionId(int id) { return this; }
        public IgawViewBinder build() { return new IgawViewBinder(layoutId); }
    }
}
