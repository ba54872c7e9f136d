// Stand-in for unit-ri's SI unit constants (absent from unit-ri 1.0.3): the members the code uses, on unit-ri's Units.
package tec.units.ri.unit;

import javax.measure.Unit;
import javax.measure.quantity.Length;
import javax.measure.quantity.Volume;

public final class SI {

    public static final Unit<Length> METRE = Units.METRE;
    public static final Unit<Volume> LITRE = Units.LITRE;

    private SI() {
    }
}
