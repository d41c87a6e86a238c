/*
 * Records a player's progress on one level: best time, solved state, lock status and challenge
 * completion. Instances have no setters and are made through Builder. The builder's copy
 * constructor takes an existing record, so a changed record is derived as a new object and the old
 * one is left as it was.
 */
package com.miriro.chroma.components;

public class PlayerLevelState {
    private String levelId;
    /**
     * This initial value survives only through the no-argument constructor. The builder path
     * always overwrites it, and Builder(String, boolean) sets 0f.
     */
    private float bestTime = Float.MAX_VALUE;
    private State state;
    private boolean locked;
    private boolean challengeCompleted;

    public enum State {
        /**
         * getShortname exposes the one-letter codes "U" and "S".
         */
        UNSOLVED ("U"),
        SOLVED ("S");

        private String shortname;

        State(String shortname) {
            this.shortname = shortname;
        }

        public String getShortname() {
            return shortname;
        }
    }

    private PlayerLevelState() {}

    private PlayerLevelState(Builder builder) {
        levelId = builder.levelId;
        bestTime = builder.bestTime;
        state = builder.state;
        locked = builder.locked;
        challengeCompleted = builder.challengeCompleted;
    }

    public String getLevelId() {
        return levelId;
    }

    public float getBestTime() {
        return bestTime;
    }

    public State getState() {
        return state;
    }

    public boolean isChallengeCompleted() {
        return challengeCompleted;
    }

    public boolean isLocked() {
        return locked;
    }

    public static class Builder {
        private final String levelId;
        private float bestTime;
        private State state;
        private boolean locked;
        private boolean challengeCompleted;

        /**
         * Starts a fresh record as UNSOLVED with bestTime 0f and the challenge not completed; only
         * the lock flag comes from the caller.
         */
        public Builder(String levelId, boolean locked) {
            this.levelId = levelId;
            this.bestTime = 0f;
            this.state = State.UNSOLVED;
            this.locked = locked;
            this.challengeCompleted = false;
        }

        /**
         * Copies all five fields. For example, new Builder(old).state(State.SOLVED).build() yields
         * a record that differs from old only in its state.
         */
        public Builder(PlayerLevelState levelStateBlank) {
            this.levelId = levelStateBlank.levelId;
            this.bestTime = levelStateBlank.bestTime;
            this.state = levelStateBlank.state;
            this.locked = levelStateBlank.isLocked();
            this.challengeCompleted = levelStateBlank.isChallengeCompleted();
        }

        public Builder personalBestTimeToComplete(float bestTime) {
            this.bestTime = bestTime;
            return this;
        }

        public Builder state(State state) {
            this.state = state;
            return this;
        }

        public Builder challengeCompleted(boolean challengeCompleted) {
            this.challengeCompleted = challengeCompleted;
            return this;
        }

        public Builder locked(boolean isLocked) {
            this.locked = isLocked;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several records.
         */
        public PlayerLevelState build() {
            return new PlayerLevelState(this);
        }
    }
}
