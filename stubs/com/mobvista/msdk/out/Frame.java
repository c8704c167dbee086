// Stand-in for the Mobvista ad SDK (not served by any registry): a frame of ads (type only).
package com.mobvista.msdk.out;

public class Frame {
}
