// Stand-in for the Cauly ad SDK (not served by any registry; only the vendor's own repository has it):
// the settings of a Cauly ad request.
package com.fsn.cauly;

public class CaulyAdInfo {
    final String appCode;

    CaulyAdInfo(String appCode) {
        this.appCode = appCode;
    }
}
