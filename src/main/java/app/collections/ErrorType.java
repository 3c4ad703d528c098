/*
 * Classifies errors as network or validation failures; EntryDescriptor reports the validation
 * kind.
 */
package app.collections;

public enum ErrorType {
    ERROR_NETWORK,
    ERROR_VALIDATION
}
