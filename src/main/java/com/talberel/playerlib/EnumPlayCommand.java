/*
 * Lists player commands, each with the string name sent for it, and maps a numeric id back to a
 * command. The id is the constant's ordinal, so inserting or reordering constants shifts the id of
 * every later command. UNKNOWN is both the last entry and the fallback.
 */
package com.talberel.playerlib;

public enum EnumPlayCommand {
    INIT("init"),
    UNINIT("uninit"),
    SET_ALL_TOOLBAR("setAllToolBar"),
    UPDATE_CAMERA("updateCamera"),
    PLAY_REAL("playRtspReal"),
    STOP_REAL("stopRtspReal"),
    PLAY_BACK("playRtspBack"),
    STOP_BACK("stopRtspBack"),
    PLAY_SINGLE("playSingle"),
    PLAY_BATCH("playBatch"),
    PLAY_CURPAGE("playCurPage"),
    PLAY_FILE("playFile"),
    PLAY("play"),
    STOP("stop"),
    STOP_ALL("stopAll"),
    REPLAY("replay"),
    RESUME("resume"),
    PAUSE("pause"),
    REMOVE("remove"),
    REMOVE_ALL("removeAll"),
    SET_PLAY_SPEED("setPlaySpeed"),
    GET_PLAY_SPEED("getPlaySpeed"),
    RESET_EZOOM_SCALE("resetEZoomScale"),
    SEEK("seek"),
    OPEN_AUDIO("openAudio"),
    CLOSE_AUDIO("closeAudio"),
    START_TALK("startTalk"),
    STOP_TALK("stopTalk"),
    SET_HOST("setHost"),
    GET_MEDIA_FOLDER("getMediaFolder"),
    START_RECORD("startRecord"),
    STOP_RECORD("stopRecord"),
    SNAP_SHOT("snapShot"),
    MAXIMIZE_WINDOW("maximizeWindow"),
    RESUME_WINDOW("resumeWindow"),
    IS_WINDOW_MAX("isWindowMax"),
    SET_ENABLE_PTZ("setEnablePtz"),
    SET_ENABLE_EZOOM("setEnableEZoom"),
    IS_OPEN_PTZ("isPtzOpened"),
    IS_OPEN_AUDIO("isAudioOpened"),
    IS_RECORDING("isRecording"),
    IS_TALKING("isTalking"),
    IS_PLAYING("isPlaying"),
    IS_PAUSE("isPause"),
    GET_SELECTED_WINDOW_INDEX("getSelectedWindowIndex"),
    GET_PAGE_CELL_NUMBER("getPageCellNumber"),
    GET_CURRENT_PAGE("getCurrentPage"),
    GET_PAGE_COUNT("getPageCount"),
    GET_WININDEX_BY_POSITION("getWinIndexByPosition"),
    GET_CAMERA_BY_INDEX("getCamera"),

    /**
     * Name "unknow". Its ordinal is 50, so getCommandById returns it for id 50 and for every id
     * outside 0 to 50.
     */
    UNKNOWN("unknow");



    private String name;

    EnumPlayCommand(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

    /**
     * Linear scan over values(), which builds a new array on each call; id 0 gives INIT and id 4
     * gives PLAY_REAL.
     */
    public static EnumPlayCommand getCommandById(int id){
        for(EnumPlayCommand command : EnumPlayCommand.values()){
            if(command.ordinal() == id){
                return command;
            }
        }

        return EnumPlayCommand.UNKNOWN;
    }
}
