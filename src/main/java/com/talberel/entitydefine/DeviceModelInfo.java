/*
 * Describes a device model by name, with two lists of picture-and-caption entries: the setup
 * pictures and further descriptions. Each entry may also carry further-help text, and nothing here
 * can be written.
 */
package com.talberel.entitydefine;

import java.util.ArrayList;
import java.util.List;

/**
 * A device model with its setup pictures and captions.
 */
public class DeviceModelInfo {
    private String modelName;
    /**
     * Both lists start empty rather than null, so a new instance can be iterated without a null
     * check.
     */
    private List<PicUrlAndCaption> picUrlAndCaption = new ArrayList<>();
    private List<PicUrlAndCaption> moreDesc = new ArrayList<>();

    public String getModelName() {
        return modelName;
    }

    public List<PicUrlAndCaption> getPicUrlAndCaption() {
        return picUrlAndCaption;
    }

    public List<PicUrlAndCaption> getMoreDesc() {
        return moreDesc;
    }

    public static class PicUrlAndCaption {
        private String picUrl;
        private String caption;
        private String furtherHelp;

        public String getPicUrl() {
            return picUrl;
        }

        public String getCaption() {
            return caption;
        }

        public String getFurtherHelp() {
            return furtherHelp;
        }
    }
}
