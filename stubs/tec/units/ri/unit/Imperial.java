// Stand-in for unit-ri's Imperial unit constants (absent from unit-ri 1.0.3): the members the code uses, on unit-ri's Units.
package tec.units.ri.unit;

import javax.measure.Unit;
import javax.measure.quantity.Volume;

public final class Imperial {

    /** Imperial gallon: 4.54609 L. */
    public static final Unit<Volume> GALLON_UK = Units.LITRE.multiply(4.54609);

    private Imperial() {
    }
}
