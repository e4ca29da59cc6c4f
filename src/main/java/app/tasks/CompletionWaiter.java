package app.tasks;

/**
 * Listens for both outcomes of a task.
 */
interface CompletionWaiter extends OnSuccessListener<Object>, OnFailureListener {
}
