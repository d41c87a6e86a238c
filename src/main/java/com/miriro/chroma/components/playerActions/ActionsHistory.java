package com.miriro.chroma.components.playerActions;

import com.badlogic.gdx.utils.Array;

public class ActionsHistory extends Array<PlayerAction> {

    /**
     * Undoes a player move, if there's an action to undo.
     * @return False if there are no previous moves.
     */
    public boolean undo() {
        if (size == 0) {
            System.out.println("Nothing to undo.");
            return false;
        }
        System.out.println("Undoing move.");
        // Popping before reverting undoes the actions in last-in, first-out order.
        pop().revertAction();
        return true;
    }
}
