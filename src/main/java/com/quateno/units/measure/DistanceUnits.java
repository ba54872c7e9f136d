package com.quateno.units.measure;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import tec.units.ri.unit.MetricPrefix;
import tec.units.ri.unit.Units;

/**
 * Distance units that the unit library does not define.
 */
public class DistanceUnits {

    /**
     * The Scandinavian mile (mil): 10 km.
     */
    public static final Unit<Length> MIL = MetricPrefix.KILO(Units.METRE).multiply(10);
}
