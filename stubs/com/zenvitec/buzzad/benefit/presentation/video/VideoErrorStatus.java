// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit.presentation.video;

public enum VideoErrorStatus { NETWORK_ERROR, PLAYBACK_ERROR }
