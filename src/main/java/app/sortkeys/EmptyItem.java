package app.sortkeys;

/**
 * Has no fields or methods, so instances carry only their identity.
 */
public class EmptyItem
{
}
