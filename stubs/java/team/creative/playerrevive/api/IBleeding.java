// Stand-in for PlayerRevive's IBleeding: a player's knock-out state.
package team.creative.playerrevive.api;

public interface IBleeding {
    boolean isBleeding();
}
