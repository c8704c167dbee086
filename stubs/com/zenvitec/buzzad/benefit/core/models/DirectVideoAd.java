// Stand-in for the BuzzAdBenefit SDK (not served by any registry): a video ad given as a direct file.
package com.zenvitec.buzzad.benefit.core.models;

public class DirectVideoAd extends VideoAd {
}
