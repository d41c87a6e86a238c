/*
 * Lists the tutorial states, each tied to a level filename such as "1-10" and to a flag saying
 * whether it shows a label.
 */
package com.miriro.chroma.enums;

public enum TutorialState {
    TUTORIAL_1_1("1-1", true),
    TUTORIAL_1_2("1-2", true),
    TUTORIAL_1_3("1-3", true),
    TUTORIAL_SHUFFLED("1-10", true),
    TUTORIAL_DECOY("1-31", true),
    TUTORIAL_CLONE("1-44", true),
    TUTORIAL_KEYLESS("2-8", true),

    TUTORIAL_0_1("0-1", true),

    /**
     * The inactive state has an empty filename and no label, unlike every other constant.
     */
    TUTORIAL_INACTIVE("", false),
    ;


    private String filename;
    private boolean hasLabel;

    TutorialState(String filename, boolean hasLabel) {
        this.filename = filename;
        this.hasLabel = hasLabel;
    }

    public boolean isHasLabel() {
        return hasLabel;
    }

    public String getFilename() {
        return filename;
    }
}
