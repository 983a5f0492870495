/*
 * Exposes RCTDateSeekBar to React Native under the name RCTDateSeekBar. It creates the view,
 * publishes the command names with their ids, and routes each incoming command to a setter on the
 * view.
 */
package com.talberel.dateseek;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes RCTDateSeekBar a React Native view: JavaScript sends it the EnumCommands by id and
 * listens to onRCTTimeShaftView.
 */
public class RCTDateSeekBarManager extends SimpleViewManager<RCTDateSeekBar> {

    @Override
    public String getName() {
        return "RCTDateSeekBar";
    }

    @Override
    protected RCTDateSeekBar createViewInstance(ThemedReactContext reactContext) {
        return new RCTDateSeekBar(reactContext);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commands = new HashMap<String, Integer>();
        for (EnumCommands command : EnumCommands.values()) {
            // UNKNOWN is not offered to JavaScript. Every other command's id is its enum ordinal,
            // and receiveCommand maps that id back with getCommandById.
            if (command != EnumCommands.UNKNOWN) {
                commands.put(command.getName(), command.ordinal());
            }
        }
        return commands;
    }

    @Override
    public void receiveCommand(RCTDateSeekBar root, int commandId, ReadableArray args) {
        switch (EnumCommands.getCommandById(commandId)) {
            case CMD_SET_DATE_ARRAY:
                root.setClipRects(args.getArray(0));
                break;
            case CMD_SET_CUR_VALUE:
                root.setProgress(args.getInt(0));
                break;
            case CMD_SET_ZERO_TIME:
                root.setStartDate(args.getInt(0));
                break;
            case CMD_SET_RANGE_FROM_MIN:
                // The argument is the visible range in minutes, and a day has 1440 minutes, so 60
                // gives scale 24 and 1440 gives scale 1.
                root.setScale(1440f / args.getInt(0));
                break;
            // Unrecognised ids are ignored.
            default:
                break;
        }
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Registers onRCTTimeShaftView as a direct event, so JavaScript can pass a handler prop of
        // that name.
        return Collections.<String, Object>singletonMap("onRCTTimeShaftView",
                Collections.singletonMap("registrationName", "onRCTTimeShaftView"));
    }
}
