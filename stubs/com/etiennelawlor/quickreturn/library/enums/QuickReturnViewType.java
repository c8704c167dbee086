// Stand-in for the QuickReturn library (not served by any registry): which views the listener moves.
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnViewType {
    HEADER, FOOTER, BOTH, GOOGLE_PLUS, TWITTER
}
