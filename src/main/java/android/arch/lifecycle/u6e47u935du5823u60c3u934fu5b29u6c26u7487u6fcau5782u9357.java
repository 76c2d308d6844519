package android.arch.lifecycle;

/**
 * Both nested enums keep the declaration order shown, so ordinals follow that order.
 */
public abstract class u6e47u935du5823u60c3u934fu5b29u6c26u7487u6fcau5782u9357
{
    public enum asfhakjfhkasjhu935du5825u53adu7039
    {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY,
        ON_ANY
    }
    public enum u6e47u935du5823u60c3u934fu5b29u6c26u7487u6fcau5782u9357_2
    {
        /**
         * Ordinals run 0 to 4 from DESTROYED to RESUMED.
         */
        DESTROYED,
        INITIALIZED,
        CREATED,
        STARTED,
        RESUMED;
    }
}
