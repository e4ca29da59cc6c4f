package firestore.remote;

/**
 * Purpose for which a target is listened to.
 */
public enum ListenPurpose {
  LISTEN,
  EXISTENCE_FILTER_MISMATCH,
  EXISTENCE_FILTER_MISMATCH_BLOOM,
  LIMBO_RESOLUTION
}
