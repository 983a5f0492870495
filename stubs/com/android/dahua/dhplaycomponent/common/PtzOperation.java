// Stand-in for the player SDK's PtzOperation enum (the player SDK is not part of this project): constants in the order Constants.java names them.
package com.android.dahua.dhplaycomponent.common;

public enum PtzOperation {
    up, down, left, right, leftUp, rightUp, leftDown, rightDown, zoomin, zoomout, stop, deFault
}
