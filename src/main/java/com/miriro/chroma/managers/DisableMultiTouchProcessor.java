package com.miriro.chroma.managers;

import com.badlogic.gdx.InputAdapter;

/**
 * Lets only the first finger through: touches of any other pointer are consumed here, so the
 * stages behind it never see them.
 */
public class DisableMultiTouchProcessor extends InputAdapter {

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return pointer > 0;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return pointer > 0;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return pointer > 0;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return pointer > 0;
    }
}
