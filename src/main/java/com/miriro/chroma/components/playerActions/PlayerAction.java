package com.miriro.chroma.components.playerActions;

import com.miriro.chroma.models.objects.ColorInfo;

public class PlayerAction {
    private ColorInfo objectFrom;
    private ColorInfo objectTo;

    public void revertAction() {
        // The objects after a sequences of actions. They should be restored to the state they were in before any actions.
        applyActionForObject(objectFrom, null, null);
        // objectTo is optional, while objectFrom is always reverted.
        if (objectTo != null) {
            applyActionForObject(objectTo, null, null);
        }
    }

    public void applyActionForObject(ColorInfo colorInfo, BaseActionPart actionPart1, BaseActionPart actionPart2) {
    }
}
