package app.mda.client.impl;

/**
 * Parameter type of the {@link MainThreadDispatcher} constructor.
 *
 * @see SingletonHolder
 */
class SingletonToken {

    /**
     * Constructor
     */
    SingletonToken() {
        // Empty
    }

}
