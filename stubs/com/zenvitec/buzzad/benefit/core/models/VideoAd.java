// Stand-in for the BuzzAdBenefit SDK (not served by any registry): a video ad as the click request's
// response gives it (filled by Gson; nothing in the tree reads its fields).
package com.zenvitec.buzzad.benefit.core.models;

public class VideoAd {
}
