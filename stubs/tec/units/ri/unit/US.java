// Stand-in for unit-ri's US customary unit constants (absent from unit-ri 1.0.3): the members the code uses, on unit-ri's Units.
package tec.units.ri.unit;

import javax.measure.Unit;
import javax.measure.quantity.Length;
import javax.measure.quantity.Volume;

public final class US {

    /** International mile: 1609.344 m. */
    public static final Unit<Length> MILE = Units.METRE.multiply(1609.344);
    /** US liquid gallon: 231 cubic inches = 3.785411784 L. */
    public static final Unit<Volume> GALLON_LIQUID = Units.LITRE.multiply(3.785411784);

    private US() {
    }
}
