// Stand-in for the player SDK's ControlType enum (the player SDK is not part of this project): constants in the order Constants.java names them.
package com.android.dahua.dhplaycomponent.windowcomponent.entity;

public enum ControlType {
    Control_Open, Control_Reflash, Control_Replay
}
