package services;

/**
 * Game events the engine reports by id; the id is the constant's ordinal.
 */
public enum EventType {
    GAME_HINT_REQUEST;

    public static EventType fromId(int id) {
        EventType[] values = values();
        // Ids out of range give null. Reordering the constants changes every id.
        return id >= 0 && id < values.length ? values[id] : null;
    }
}
