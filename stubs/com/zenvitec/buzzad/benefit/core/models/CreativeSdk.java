// Stand-in for the BuzzAdBenefit SDK (not served by any registry): a creative drawn by another ad network's SDK.
package com.zenvitec.buzzad.benefit.core.models;

public class CreativeSdk extends Creative {
    public CreativeSdk(Type type) { super(type); }
}
