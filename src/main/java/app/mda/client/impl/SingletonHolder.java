package app.mda.client.impl;

/**
 * Holder for the Singleton Pattern in Java.
 *
 * @see MainThreadDispatcher
 */
class SingletonHolder {

    /**
     * Holder constructor
     */
    SingletonHolder() {
        // Empty
    }

    /**
     * The static class member that is, in fact, the instance of {@link MainThreadDispatcher}.
     *
     * @see MainThreadDispatcher
     */
    static final MainThreadDispatcher instance = new MainThreadDispatcher(null);

}
