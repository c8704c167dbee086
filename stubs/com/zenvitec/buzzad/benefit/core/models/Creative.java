// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit.core.models;

public class Creative {
    public enum Type { IMAGE, VIDEO, VAST, NATIVE }

    private final Type type;

    public Creative(Type type) { this.type = type; }

    public Type getType() { return type; }
}
