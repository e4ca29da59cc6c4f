// Stand-in for Cloud Firestore's internal document key set type (named by firestore.remote.DocumentChanges only).
package collection;

public final class DocumentSet<K> {
}
