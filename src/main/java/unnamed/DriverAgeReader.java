package unnamed;

import net.brasaro.android.api.delegates.Func3;

/**
 * Reader registered for the car-hire driver age. The car-hire criteria keep no driver age, so
 * there is nothing to copy; the field never fails an item.
 */
public final class DriverAgeReader implements Func3 {

    @Override
    public final Object call(Object resultParam, Object fieldParam, Object searchParam) {
        return false;
    }

}
