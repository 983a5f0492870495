// Stand-in for the player SDK's TalkResultType enum (the player SDK is not part of this project): constants in the order Constants.java names them.
package com.android.dahua.dhplaycomponent.common;

public enum TalkResultType {
    eTalkSuccess, eTalkFailed, eTalkUnknow
}
