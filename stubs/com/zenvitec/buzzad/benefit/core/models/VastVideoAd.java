// Stand-in for the BuzzAdBenefit SDK (not served by any registry): a video ad given as VAST.
package com.zenvitec.buzzad.benefit.core.models;

public class VastVideoAd extends VideoAd {
}
