// Stand-in for the player SDK's PlayStatusType enum (the player SDK is not part of this project): constants in the order Constants.java names them.
package com.android.dahua.dhplaycomponent.common;

public enum PlayStatusType {
    eStreamStartRequest, eStreamPlayed, ePlayFirstFrame, ePlayEnd, eNetworkaAbort, ePlayFailed, eBadFile, eSeekFailed, eSeekSuccess, eSeekCrossBorder, eStatusUnknow, eStatusTimeOut, ePlayOver
}
