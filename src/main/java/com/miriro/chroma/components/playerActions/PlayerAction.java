package com.miriro.chroma.components.playerActions;

import com.miriro.chroma.models.objects.ColorInfo;

public class PlayerAction {
    private ColorInfo objectFrom;
    private ColorInfo objectTo;
    // Where each colour stood before the action and where the action put it.
    private BaseActionPart objectFromBefore, objectFromAfter, objectToBefore, objectToAfter;

    public PlayerAction(ColorInfo objectFrom, BaseActionPart objectFromBefore) {
        this.objectFrom = objectFrom;
        this.objectFromBefore = objectFromBefore;
    }

    public void setObjectFromAfter(BaseActionPart objectFromAfter) {
        this.objectFromAfter = objectFromAfter;
    }

    /** The colour that a swap sent the other way. */
    public void setObjectTo(ColorInfo objectTo, BaseActionPart objectToBefore, BaseActionPart objectToAfter) {
        this.objectTo = objectTo;
        this.objectToBefore = objectToBefore;
        this.objectToAfter = objectToAfter;
    }

    public void revertAction() {
        // The objects after a sequences of actions. They should be restored to the state they were in before any actions.
        applyActionForObject(objectFrom, objectFromBefore, objectFromAfter);
        // objectTo is optional, while objectFrom is always reverted.
        if (objectTo != null) {
            applyActionForObject(objectTo, objectToBefore, objectToAfter);
        }
    }

    /**
     * Takes the colour out of the container the action put it in (actionPart2), unless another
     * colour has been put back there already, and returns it to where it stood (actionPart1).
     */
    public void applyActionForObject(ColorInfo colorInfo, BaseActionPart actionPart1, BaseActionPart actionPart2) {
        if (actionPart2.getContainer().getColorInfo() == colorInfo) {
            actionPart2.getContainer().setCurrentColorInfo(null, false, false, false);
        }
        actionPart1.getContainer().setCurrentColorInfo(colorInfo, false, false, false);
    }
}
