package com.miriro.chroma.components.playerActions;

import com.miriro.chroma.models.objects.ColorContainerObject;

/** To be used in the player actions history: the container a colour stood in. */
public class BaseActionPart {
    private final ColorContainerObject container;

    public BaseActionPart(ColorContainerObject container) {
        this.container = container;
    }

    public ColorContainerObject getContainer() {
        return container;
    }
}
