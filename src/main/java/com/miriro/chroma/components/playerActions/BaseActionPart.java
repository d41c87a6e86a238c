package com.miriro.chroma.components.playerActions;

/** To be used in the player actions history. */
public class BaseActionPart {
}
