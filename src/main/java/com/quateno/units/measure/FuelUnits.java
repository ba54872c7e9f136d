/*
 * Fuel-economy units composed from the unit library's length and volume units, with LMIL based on
 * the mil from DistanceUnits.
 */
package com.quateno.units.measure;

import javax.measure.Unit;

import tec.units.ri.unit.Imperial;
import tec.units.ri.unit.MetricPrefix;
import tec.units.ri.unit.US;
import tec.units.ri.unit.Units;

/**
 * Fuel economy units: volume per distance or distance per volume.
 */
public class FuelUnits {

    /**
     * L100KM and LMIL are volume per distance, while KML, MPG and MPGI are distance per volume, so
     * their values move in opposite directions.
     */
    public static final Unit<?> L100KM = Units.LITRE.divide(MetricPrefix.KILO(Units.METRE).multiply(100));
    public static final Unit<?> KML = MetricPrefix.KILO(Units.METRE).divide(Units.LITRE);
    public static final Unit<?> MPG = US.MILE.divide(US.GALLON_LIQUID);
    public static final Unit<?> MPGI = US.MILE.divide(Imperial.GALLON_UK);
    public static final Unit<?> LMIL = Units.LITRE.divide(DistanceUnits.MIL);
}
