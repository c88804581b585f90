/*
 * Supplies one shared sun.misc.SignalHandler object, whose handle method ignores the signal it
 * receives.
 */
package signals;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public final class SignalHandlerSingleton implements SignalHandler
{
    public static final SignalHandlerSingleton INSTANCE = new SignalHandlerSingleton();

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private SignalHandlerSingleton() {}

    @Override
    public void handle(Signal signal)
    {

    }
}
