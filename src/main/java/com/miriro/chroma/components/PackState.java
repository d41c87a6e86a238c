package com.miriro.chroma.components;

/**
 * How far a level pack is from being unlocked by rewarded ads. Stored with libGDX Json in the
 * preferences and the cloud save, so the field names are part of the saved format.
 */
public class PackState {
    private String packId;
    private int watchedAdsCount;
    private State state;

    /**
     * The order matters: merging two saves keeps the later state, and a config refresh only moves
     * states forward.
     */
    public enum State {
        NEED_MORE_ADS,
        READY_TO_UNLOCK,
        UNLOCKED
    }

    public PackState() {
    }

    public PackState(String packId, int watchedAdsCount, State state) {
        this.packId = packId;
        this.watchedAdsCount = watchedAdsCount;
        this.state = state;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public int getWatchedAdsCount() {
        return watchedAdsCount;
    }

    public void setWatchedAdsCount(int watchedAdsCount) {
        this.watchedAdsCount = watchedAdsCount;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
