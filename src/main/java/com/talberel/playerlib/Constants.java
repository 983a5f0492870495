/*
 * Holds response-map key names and enums that pair the player's string keys with ordinals of the
 * play component's ControlType, PtzOperation, TalkResultType and PlayStatusType. Each enum stores
 * a string key and the library constant's ordinal(), both fixed when the enum class initializes.
 * Each enum has a nested class that repeats its keys as compile-time string constants, which
 * switch case labels can use.
 */
package com.talberel.playerlib;

import com.android.dahua.dhplaycomponent.common.PlayStatusType;
import com.android.dahua.dhplaycomponent.common.PtzOperation;
import com.android.dahua.dhplaycomponent.common.TalkResultType;
import com.android.dahua.dhplaycomponent.windowcomponent.entity.ControlType;

public class Constants {
    /**
     * Field names of a play response map. Each IS_* value equals the name of an EnumPlayCommand
     * query with the same meaning, e.g. isPlaying and isPtzOpened.
     */
    public static class PlayRespKey{
        public static final String CMD_KEY = "cmd";
        public static final String WIN_INDEX = "winIndex";
        public static final String TAG_KEY = "tag";
        public static final String RESULT = "result";
        /** 预览，回放，远程文件播放 **/
        public static final String IS_PLAYING = "isPlaying";
        /** 是否在对讲 **/
        public static final String IS_TALKING = "isTalking";
        /** 某个窗口是否在打开声音 **/
        public static final String IS_AUDIO_OPENED = "isAudioOpened";
        /** 录像 **/
        public static final String IS_RECORDING = "isRecording";
        /** 暂停（预览，回放） **/
        public static final String IS_PAUSE = "isPause";
        /**
         * 某个窗口是否处于打开云台状态的标识
         */
        public static final String IS_PTZ_OPENED = "isPtzOpened";
    }

    /**
     * 窗口控制类型，与{@link com.android.dahua.dhplaycomponent.windowcomponent.entity.ControlType}对应
     */
    public enum WinControlType{
        open("open", ControlType.Control_Open.ordinal()),
        /**
         * The key "refresh" pairs with the library's Control_Reflash spelling.
         */
        refresh("refresh", ControlType.Control_Reflash.ordinal()),
        replay("replay", ControlType.Control_Replay.ordinal());

        private String key;
        /**
         * An ordinal rather than a library-defined code, so it follows ControlType's declaration
         * order.
         */
        private int value;
        WinControlType(String key, int value){
            this.key = key;
            this.value = value;
        }

        public String getKey(){
            return key;
        }

        public int getValue(){
            return value;
        }

        /**
         * Same strings as the enum keys, for switch labels; nothing links the two copies, so they
         * stay equal only by hand.
         */
        public static class WinControlTypeKey{
            public static final String OPEN = "open";
            public static final String REFRESH = "refresh";
            public static final String REPLAY = "replay";
        }
    }

    /**
     * 云台操作类型，与{@link com.android.dahua.dhplaycomponent.common.PtzOperation} 对应
     */
    public enum PtzOpType{
        up("up", PtzOperation.up.ordinal()),
        down("down", PtzOperation.down.ordinal()),
        left("left", PtzOperation.left.ordinal()),
        right("right", PtzOperation.right.ordinal()),
        leftUp("leftUp", PtzOperation.leftUp.ordinal()),
        rightUp("rightUp", PtzOperation.rightUp.ordinal()),
        leftDown("leftDown", PtzOperation.leftDown.ordinal()),
        rightDown("rightDown", PtzOperation.rightDown.ordinal()),
        /**
         * Keys are camel case ("zoomIn") while the Java names are lower case, so PtzOpType.valueOf
         * on such a key throws; match through getKey instead.
         */
        zoomin("zoomIn", PtzOperation.zoomin.ordinal()),
        zoomout("zoomOut", PtzOperation.zoomout.ordinal()),
        stop("stop", PtzOperation.stop.ordinal()),
        /**
         * Both the key and the constant keep PtzOperation.deFault's exact spelling.
         */
        deFault("deFault", PtzOperation.deFault.ordinal());
        private String key;
        private int value;
        PtzOpType(String key, int value){
            this.key = key;
            this.value = value;
        }

        public String getKey(){
            return key;
        }

        public int getValue(){
            return value;
        }

        public static class PtzOpTypeKey{
            public static final String UP = "up";
            public static final String DOWN = "down";
            public static final String LEFT = "left";
            public static final String RIGHT = "right";
            public static final String LEFTUP = "leftUp";
            public static final String RIGHTUP = "rightUp";
            public static final String LEFTDOWN = "leftDown";
            public static final String RIGHTDOWN = "rightDown";
            public static final String ZOOMIN = "zoomIn";
            public static final String ZOOMOUT = "zoomOut";
            public static final String STOP = "stop";
            public static final String DEFAULT = "deFault";
        }
    }

    /**
     * Talk outcome names paired with TalkResultType ordinals.
     */
    public enum TalkResType {
        /**
         * Keys differ from constant names ("talkSuccess" vs success), so map a received key back
         * by comparing getKey, not valueOf.
         */
        success("talkSuccess", TalkResultType.eTalkSuccess.ordinal()),
        failed("talkFailed", TalkResultType.eTalkFailed.ordinal()),
        /**
         * unknown pairs with the library's eTalkUnknow spelling.
         */
        unknown("talkUnknown", TalkResultType.eTalkUnknow.ordinal());

        private String key;
        private int value;
        TalkResType(String key, int value){
            this.key = key;
            this.value = value;
        }
        public String getKey(){
            return key;
        }
        public int getValue(){
            return value;
        }

        /**
         * Strings equal to the TalkResType keys, usable as switch labels.
         */
        public static class TalkResultKey{
            public static final String TALK_SUCCESS = "talkSuccess";
            public static final String TALK_FAILED = "talkFailed";
            public static final String TALK_UNKNOWN = "talkUnknown";
        }
    }

    /**
     * 播放状态，对应{@link com.android.dahua.dhplaycomponent.common.PlayStatusType}
     */
    public enum PlayState{
        /**
         * Every constant except eStatusOver shares its Java name with its PlayStatusType
         * counterpart.
         */
        eStreamStartRequest("streamStartRequest", PlayStatusType.eStreamStartRequest.ordinal()),
        eStreamPlayed("streamPlayed", PlayStatusType.eStreamPlayed.ordinal()),
        ePlayFirstFrame("playFirstFrame", PlayStatusType.ePlayFirstFrame.ordinal()),
        ePlayEnd("playEnd", PlayStatusType.ePlayEnd.ordinal()),
        eNetworkaAbort("networkAbort", PlayStatusType.eNetworkaAbort.ordinal()),
        ePlayFailed("playFailed", PlayStatusType.ePlayFailed.ordinal()),
        eBadFile("badFile", PlayStatusType.eBadFile.ordinal()),
        eSeekFailed("seekFailed", PlayStatusType.eSeekFailed.ordinal()),
        eSeekSuccess("seekSuccess", PlayStatusType.eSeekSuccess.ordinal()),
        eSeekCrossBorder("seekCrossBorder", PlayStatusType.eSeekCrossBorder.ordinal()),
        eStatusUnknow("statusUnknow", PlayStatusType.eStatusUnknow.ordinal()),
        eStatusTimeOut("statusTimeOut", PlayStatusType.eStatusTimeOut.ordinal()),
        /**
         * eStatusOver maps to PlayStatusType.ePlayOver and the key "playOver", so its Java name
         * matches neither.
         */
        eStatusOver("playOver", PlayStatusType.ePlayOver.ordinal());

        private String key;
        private int value;
        PlayState(String key, int value){
            this.key = key;
            this.value = value;
        }
        public String getKey(){
            return key;
        }
        public int getValue(){
            return value;
        }

        /**
         * STATUS_PLAYOVER holds "playOver", the key of eStatusOver, not that constant's name.
         */
        public static class PlayStateKey{
            public static final String STREAM_START_REQUEST = "streamStartRequest";
            public static final String STREAM_PLAYED = "streamPlayed";
            public static final String PLAY_FIRST_FRAME = "playFirstFrame";
            public static final String PLAY_END = "playEnd";
            public static final String NETWORK_ABORT = "networkAbort";
            public static final String PLAY_FAILED = "playFailed";
            public static final String BAD_FILE = "badFile";
            public static final String SEEK_FAILED = "seekFailed";
            public static final String SEEK_SUCCESS = "seekSuccess";
            public static final String SEEK_CROSS_BORDER = "seekCrossBorder";
            public static final String STATUS_UNKNOW = "statusUnknow";
            public static final String STATUS_TIMEOUT = "statusTimeOut";
            public static final String STATUS_PLAYOVER = "playOver";
        }
    }
}
