// Stand-in for Cloud Firestore's internal document map type (named by firestore.remote.DocumentChanges only).
package collection;

public final class DocumentMap<K, V> {
}
