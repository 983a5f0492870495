/*
 * Names the bar's commands. getCommandById matches an integer against each constant's ordinal, so
 * the declaration order fixes the ids: 2 gives CMD_SET_ZERO_TIME, and 4 or 9 gives UNKNOWN.
 */
package com.talberel.dateseek;

public enum EnumCommands {

    CMD_SET_DATE_ARRAY("setDataWithArray"),
    CMD_SET_CUR_VALUE("setCurValue"),
    CMD_SET_ZERO_TIME("setZeroTime"),
    CMD_SET_RANGE_FROM_MIN("setRangeFromMin"),
    UNKNOWN("unknow"),;
    private String name;

    EnumCommands(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    public static EnumCommands getCommandById(int id) {
        for (EnumCommands e : EnumCommands.values()) {
            if (e.ordinal() == id) {
                return e;
            }
        }
        return EnumCommands.UNKNOWN;
    }

}
