// Stand-in for the BuzzAd SDK's marker of a feature's settings (not served by any registry).
package com.zenvitec.buzzad.benefit

interface FeatureConfig
