/*
 * Builds a set of shared lookup tables once, when the class loads. These tables turn numeric ids
 * into display text, and three more lists hold resolved colour values. Each static block fills one
 * group of maps, getting strings through resolveString and colours through ColorUtil.getColor.
 * Category ids 11 to 16 key both a name map and a list of child ids, and those child ids key a
 * second name map. When CarLifeApplication.isPersianLocale() returns true at load time, two more
 * blocks fill a larger car catalogue and a map of insurance companies; otherwise those fields stay
 * null.
 */
package com.quateno.carlife.data;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.util.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static state and has no methods except a private helper. Every collection is a
 * public, mutable LinkedHashMap or ArrayList, so any caller can add or remove entries. Every other
 * reader in the process then sees that change, because nothing here hands out copies.
 */
public class RecordCategories {

    /**
     * The class's static fields and blocks run in the order written, at first use of the class.
     * Every block calls CarLifeApplication and ColorUtil, so the application must already be able
     * to resolve strings and colours when any field here is first touched. Each label and colour
     * is looked up once and kept, so a later locale or theme change does not alter these maps
     * until the process restarts. DEFAULT_LATITUDE and DEFAULT_LONGITUDE are not final, so any
     * caller can reassign them.
     */
    public static double DEFAULT_LATITUDE = 100d;
    /**
     * This copies DEFAULT_LATITUDE's value when the class loads (100.0). Reassigning
     * DEFAULT_LATITUDE afterwards leaves DEFAULT_LONGITUDE at the old value unless it is set too.
     */
    public static double DEFAULT_LONGITUDE = DEFAULT_LATITUDE;

    /**
     * Filled by the first static block below. final fixes only the reference, so the contents stay
     * editable. Keys 0 to 2 each map to one resolved label, and LinkedHashMap returns them in that
     * order when iterated.
     */
    public static final Map<Long, String> purposes = new LinkedHashMap<>();
    /**
     * Maps a category id (11 to 16) to the ordered list of its sub-category ids, which are then
     * looked up in subCategoryNames. Each sub-category id is (category id - 10) * 100 plus its
     * position. For example, category 13 lists 300 to 305, and category 16 lists 600 to 604.
     */
    public static final Map<Long, List<Long>> subCategoryIds;
    /**
     * Category id to label. It shares its keys with subCategoryIds, so both maps must gain or lose
     * a category together, or a lookup in one returns null for an id the other has.
     */
    public static final Map<Long, String> categoryNames;
    /**
     * One flat map over the sub-category ids of all six categories, with 2 + 4 + 6 + 9 + 4 + 5 =
     * 30 entries. A sub-category's parent is not stored here; it can only be found by searching
     * the lists in subCategoryIds.
     */
    public static final Map<Long, String> subCategoryNames;
    /**
     * Keys are the values themselves, not positions: they run 0, 1, 2, 3, 6, 12, 24, while the
     * resources run reminder_time_0 to reminder_time_6.
     */
    public static final Map<Long, String> reminderTimes;
    /**
     * Keys run 0, 1, 2, 5, 10, 15, 20, 30, 40, nine entries whose resource suffixes run 0 to 8, so
     * key and suffix match only for the first three.
     */
    public static final Map<Long, String> reminderOdometers;
    /**
     * Five entries, keys 0 to 4, each key equal to its resource suffix.
     */
    public static final Map<Long, String> insuranceValues;
    /**
     * Five entries, keys 0 to 4, filled in the order of their resource suffixes.
     */
    public static final Map<Long, String> fuelRemainLevels;

    /**
     * Eighteen resolved colour ints in the order added. It is a List, so a colour's index is its
     * position, and inserting one in the middle shifts the index of every later colour.
     */
    public static final List<Integer> colorPalette;
    /**
     * Six entries, material1 to material6 in that order, so index 0 holds material1.
     */
    public static final List<Integer> materialColors;
    /**
     * Six entries, accent1 to accent6 in that order, so index 0 holds accent1.
     */
    public static final List<Integer> accentColors;

    // Only filled in when the locale-specific catalogues are enabled; null otherwise.
    public static Map<Long, List<Long>> carSubCategoryIds;
    /**
     * Car category id to label, only for ids 11, 12 and 13. Unlike categoryNames, it has no
     * entries 14 to 16, so get returns null for those ids even when the map exists.
     */
    public static Map<Long, String> carCategoryNames;
    /**
     * Reuses sub-category ids that subCategoryNames also uses, such as 100 and 300, but with
     * different resources. An id alone therefore does not say which catalogue it came from, so it
     * must be looked up in the map that matches its source.
     */
    public static Map<Long, String> carSubCategoryNames;
    /**
     * Keys 0 to 25 when filled. It is null when the locale check at load time is false, so every
     * read needs a null check first.
     */
    public static Map<Long, String> insuranceCompanies;

    /**
     * Single funnel for every label lookup in this class. All static blocks depend on
     * CarLifeApplication.getStringById answering during class initialisation. An exception thrown
     * from here aborts initialisation with ExceptionInInitializerError, and later uses of the
     * class then fail with NoClassDefFoundError.
     */
    private static String resolveString(int id) {
        return CarLifeApplication.getStringById(id);
    }

    static {
        // purposes is created at its declaration, which runs before this block because static
        // initialisers run in text order. Moving that declaration below this block would make
        // these puts an illegal forward reference that the compiler rejects.
        purposes.put(0L, resolveString(R.string.cat_purpose_0));
        purposes.put(1L, resolveString(R.string.cat_purpose_1));
        purposes.put(2L, resolveString(R.string.cat_purpose_2));
    }

    static {
        // The final maps are assigned here rather than at their declarations. Java requires each
        // blank static final to be assigned exactly once by the end of static initialisation, so a
        // second assignment, or a missed one, will not compile.
        subCategoryIds = new LinkedHashMap<>();
        categoryNames = new LinkedHashMap<>();
        subCategoryNames = new LinkedHashMap<>();

        // Each category follows the same three steps: its label, its child-id list, then one label
        // per child. Skipping the last step leaves a child id in the list with no entry in
        // subCategoryNames, so get returns null for it.
        categoryNames.put(11L, resolveString(R.string.cat_insurance));
        // Wrapping Arrays.asList in a new ArrayList gives a list that can grow and shrink.
        // Arrays.asList alone is fixed-size and throws UnsupportedOperationException on add or
        // remove.
        subCategoryIds.put(11L, new ArrayList<>(Arrays.asList(100L, 101L)));
        subCategoryNames.put(100L, resolveString(R.string.cat_insurance_0));
        subCategoryNames.put(101L, resolveString(R.string.cat_insurance_1));

        // Worked example: subCategoryIds.get(12L) gives 200 to 203, and subCategoryNames.get(202L)
        // then yields the cat_fuel_2 label.
        categoryNames.put(12L, resolveString(R.string.cat_fuel));
        subCategoryIds.put(12L, new ArrayList<>(Arrays.asList(200L, 201L, 202L, 203L)));
        subCategoryNames.put(200L, resolveString(R.string.cat_fuel_0));
        subCategoryNames.put(201L, resolveString(R.string.cat_fuel_1));
        subCategoryNames.put(202L, resolveString(R.string.cat_fuel_2));
        subCategoryNames.put(203L, resolveString(R.string.cat_fuel_3));

        categoryNames.put(13L, resolveString(R.string.cat_service));
        subCategoryIds.put(13L, new ArrayList<>(Arrays.asList(300L, 301L, 302L, 303L, 304L, 305L)));
        subCategoryNames.put(300L, resolveString(R.string.cat_service_0));
        subCategoryNames.put(301L, resolveString(R.string.cat_service_1));
        subCategoryNames.put(302L, resolveString(R.string.cat_service_2));
        subCategoryNames.put(303L, resolveString(R.string.cat_service_3));
        subCategoryNames.put(304L, resolveString(R.string.cat_service_4));
        subCategoryNames.put(305L, resolveString(R.string.cat_service_5));

        // Largest general category, with nine children, 400 to 408, whose resource suffixes equal
        // the id minus 400.
        categoryNames.put(14L, resolveString(R.string.cat_repair));
        subCategoryIds.put(14L, new ArrayList<>(Arrays.asList(400L, 401L, 402L, 403L, 404L, 405L, 406L, 407L, 408L)));
        subCategoryNames.put(400L, resolveString(R.string.cat_repair_0));
        subCategoryNames.put(401L, resolveString(R.string.cat_repair_1));
        subCategoryNames.put(402L, resolveString(R.string.cat_repair_2));
        subCategoryNames.put(403L, resolveString(R.string.cat_repair_3));
        subCategoryNames.put(404L, resolveString(R.string.cat_repair_4));
        subCategoryNames.put(405L, resolveString(R.string.cat_repair_5));
        subCategoryNames.put(406L, resolveString(R.string.cat_repair_6));
        subCategoryNames.put(407L, resolveString(R.string.cat_repair_7));
        subCategoryNames.put(408L, resolveString(R.string.cat_repair_8));

        categoryNames.put(15L, resolveString(R.string.cat_accessory));
        subCategoryIds.put(15L, new ArrayList<>(Arrays.asList(500L, 501L, 502L, 503L)));
        subCategoryNames.put(500L, resolveString(R.string.cat_accessory_0));
        subCategoryNames.put(501L, resolveString(R.string.cat_accessory_1));
        subCategoryNames.put(502L, resolveString(R.string.cat_accessory_2));
        subCategoryNames.put(503L, resolveString(R.string.cat_accessory_3));

        // Last general category. Its child ids 600 to 604 are the last entries put into
        // subCategoryNames, so iteration over that map ends with them.
        categoryNames.put(16L, resolveString(R.string.cat_duty));
        subCategoryIds.put(16L, new ArrayList<>(Arrays.asList(600L, 601L, 602L, 603L, 604L)));
        subCategoryNames.put(600L, resolveString(R.string.cat_duty_0));
        subCategoryNames.put(601L, resolveString(R.string.cat_duty_1));
        subCategoryNames.put(602L, resolveString(R.string.cat_duty_2));
        subCategoryNames.put(603L, resolveString(R.string.cat_duty_3));
        subCategoryNames.put(604L, resolveString(R.string.cat_duty_4));
    }

    static {
        // Assigned inside the block like the other blank finals, so this block must run before
        // anything reads reminderTimes.
        reminderTimes = new LinkedHashMap<>();
        reminderTimes.put(0L, resolveString(R.string.reminder_time_0));
        reminderTimes.put(1L, resolveString(R.string.reminder_time_1));
        reminderTimes.put(2L, resolveString(R.string.reminder_time_2));
        reminderTimes.put(3L, resolveString(R.string.reminder_time_3));
        // Here the key jumps from 3 to 6 while the resource index goes on from 3 to 4, so key 6
        // yields reminder_time_4. Code that treats a key as a list index would pick the wrong
        // label or none.
        reminderTimes.put(6L, resolveString(R.string.reminder_time_4));
        reminderTimes.put(12L, resolveString(R.string.reminder_time_5));
        reminderTimes.put(24L, resolveString(R.string.reminder_time_6));

        // Built in the same block as reminderTimes, so a failed lookup in either leaves both
        // unassigned and fails the class's initialisation.
        reminderOdometers = new LinkedHashMap<>();
        reminderOdometers.put(0L, resolveString(R.string.reminder_odo_0));
        reminderOdometers.put(1L, resolveString(R.string.reminder_odo_1));
        reminderOdometers.put(2L, resolveString(R.string.reminder_odo_2));
        // Same pattern as the time map: key 5 yields reminder_odo_3, key 10 yields reminder_odo_4
        // and key 40 yields reminder_odo_8.
        reminderOdometers.put(5L, resolveString(R.string.reminder_odo_3));
        reminderOdometers.put(10L, resolveString(R.string.reminder_odo_4));
        reminderOdometers.put(15L, resolveString(R.string.reminder_odo_5));
        reminderOdometers.put(20L, resolveString(R.string.reminder_odo_6));
        reminderOdometers.put(30L, resolveString(R.string.reminder_odo_7));
        reminderOdometers.put(40L, resolveString(R.string.reminder_odo_8));
    }

    static {
        // Unlike the reminder maps, keys here equal the resource suffixes, 0 to 4, so a position
        // in iteration order and the key agree.
        insuranceValues = new LinkedHashMap<>();
        insuranceValues.put(0L, resolveString(R.string.insur_val_0));
        insuranceValues.put(1L, resolveString(R.string.insur_val_1));
        insuranceValues.put(2L, resolveString(R.string.insur_val_2));
        insuranceValues.put(3L, resolveString(R.string.insur_val_3));
        insuranceValues.put(4L, resolveString(R.string.insur_val_4));
    }

    static {
        // Keys 0 to 4 again line up with the resource suffixes, and LinkedHashMap keeps that order
        // for any list built from the values.
        fuelRemainLevels = new LinkedHashMap<>();
        fuelRemainLevels.put(0L, resolveString(R.string.fuel_remain_0));
        fuelRemainLevels.put(1L, resolveString(R.string.fuel_remain_1));
        fuelRemainLevels.put(2L, resolveString(R.string.fuel_remain_2));
        fuelRemainLevels.put(3L, resolveString(R.string.fuel_remain_3));
        fuelRemainLevels.put(4L, resolveString(R.string.fuel_remain_4));
    }

    static {
        // Each ColorUtil.getColor call takes a colour resource id at load time. The list holds the
        // ints that call returns, not the resource ids, so later theme changes are not picked up.
        colorPalette = new ArrayList<>();
        colorPalette.add(ColorUtil.getColor(R.color.tomato));
        colorPalette.add(ColorUtil.getColor(R.color.eucalyptus));
        colorPalette.add(ColorUtil.getColor(R.color.levander));
        colorPalette.add(ColorUtil.getColor(R.color.cocoa));
        colorPalette.add(ColorUtil.getColor(R.color.pumkin));
        colorPalette.add(ColorUtil.getColor(R.color.pistachio));
        colorPalette.add(ColorUtil.getColor(R.color.blueberry));
        colorPalette.add(ColorUtil.getColor(R.color.graphite));
        colorPalette.add(ColorUtil.getColor(R.color.grape));
        colorPalette.add(ColorUtil.getColor(R.color.mango));
        colorPalette.add(ColorUtil.getColor(R.color.basil));
        colorPalette.add(ColorUtil.getColor(R.color.cobalt));
        colorPalette.add(ColorUtil.getColor(R.color.radicchio));
        colorPalette.add(ColorUtil.getColor(R.color.avocado));
        colorPalette.add(ColorUtil.getColor(R.color.sage));
        colorPalette.add(ColorUtil.getColor(R.color.wisteria));
        colorPalette.add(ColorUtil.getColor(R.color.flamingo));
        colorPalette.add(ColorUtil.getColor(R.color.birch));

        // Built in the same block as colorPalette, so a failure resolving any colour leaves all
        // three lists unassigned and fails the whole class.
        materialColors = new ArrayList<>();
        materialColors.add(ColorUtil.getColor(R.color.material1));
        materialColors.add(ColorUtil.getColor(R.color.material2));
        materialColors.add(ColorUtil.getColor(R.color.material3));
        materialColors.add(ColorUtil.getColor(R.color.material4));
        materialColors.add(ColorUtil.getColor(R.color.material5));
        materialColors.add(ColorUtil.getColor(R.color.material6));

        // Same size as materialColors, six entries, so an index valid in one is valid in the other
        // while neither is edited.
        accentColors = new ArrayList<>();
        accentColors.add(ColorUtil.getColor(R.color.accent1));
        accentColors.add(ColorUtil.getColor(R.color.accent2));
        accentColors.add(ColorUtil.getColor(R.color.accent3));
        accentColors.add(ColorUtil.getColor(R.color.accent4));
        accentColors.add(ColorUtil.getColor(R.color.accent5));
        accentColors.add(ColorUtil.getColor(R.color.accent6));
    }

    static {
        // The check runs once, during class initialisation. If it is false, the three car maps are
        // never created and stay null for the life of the process, even if the locale changes
        // later.
        if (CarLifeApplication.isPersianLocale()) {
            // Created only inside this branch, which is why these fields are not final: a blank
            // final would have to be assigned on the false path too.
            carSubCategoryIds = new LinkedHashMap<>();
            carCategoryNames = new LinkedHashMap<>();
            carSubCategoryNames = new LinkedHashMap<>();

            // Car category ids reuse 11 to 13 from the general catalogue but take their labels
            // from separate resources. So categoryNames.get(11L) and carCategoryNames.get(11L)
            // resolve different strings.
            carCategoryNames.put(11L, resolveString(R.string.car_main_cat_1));
            // 42 ids, 100 to 141, each matched by one carSubCategoryNames entry below whose
            // resource suffix is the id minus 100; for example, 137 maps to car_sub_cat_1_37.
            carSubCategoryIds.put(11L, new ArrayList<>(Arrays.asList(100L, 101L, 102L, 103L, 104L, 105L,
                    106L, 107L, 108L, 109L, 110L, 111L, 112L, 113L, 114L, 115L, 116L, 117L, 118L, 119L, 120L,
                    121L, 122L, 123L, 124L, 125L, 126L, 127L, 128L, 129L, 130L, 131L, 132L, 133L, 134L, 135L,
                    136L, 137L, 138L, 139L, 140L, 141L)));
            carSubCategoryNames.put(100L, resolveString(R.string.car_sub_cat_1_0));
            carSubCategoryNames.put(101L, resolveString(R.string.car_sub_cat_1_1));
            carSubCategoryNames.put(102L, resolveString(R.string.car_sub_cat_1_2));
            carSubCategoryNames.put(103L, resolveString(R.string.car_sub_cat_1_3));
            carSubCategoryNames.put(104L, resolveString(R.string.car_sub_cat_1_4));
            carSubCategoryNames.put(105L, resolveString(R.string.car_sub_cat_1_5));
            carSubCategoryNames.put(106L, resolveString(R.string.car_sub_cat_1_6));
            carSubCategoryNames.put(107L, resolveString(R.string.car_sub_cat_1_7));
            carSubCategoryNames.put(108L, resolveString(R.string.car_sub_cat_1_8));
            carSubCategoryNames.put(109L, resolveString(R.string.car_sub_cat_1_9));
            carSubCategoryNames.put(110L, resolveString(R.string.car_sub_cat_1_10));
            carSubCategoryNames.put(111L, resolveString(R.string.car_sub_cat_1_11));
            carSubCategoryNames.put(112L, resolveString(R.string.car_sub_cat_1_12));
            carSubCategoryNames.put(113L, resolveString(R.string.car_sub_cat_1_13));
            carSubCategoryNames.put(114L, resolveString(R.string.car_sub_cat_1_14));
            carSubCategoryNames.put(115L, resolveString(R.string.car_sub_cat_1_15));
            carSubCategoryNames.put(116L, resolveString(R.string.car_sub_cat_1_16));
            carSubCategoryNames.put(117L, resolveString(R.string.car_sub_cat_1_17));
            carSubCategoryNames.put(118L, resolveString(R.string.car_sub_cat_1_18));
            carSubCategoryNames.put(119L, resolveString(R.string.car_sub_cat_1_19));
            carSubCategoryNames.put(120L, resolveString(R.string.car_sub_cat_1_20));
            carSubCategoryNames.put(121L, resolveString(R.string.car_sub_cat_1_21));
            carSubCategoryNames.put(122L, resolveString(R.string.car_sub_cat_1_22));
            carSubCategoryNames.put(123L, resolveString(R.string.car_sub_cat_1_23));
            carSubCategoryNames.put(124L, resolveString(R.string.car_sub_cat_1_24));
            carSubCategoryNames.put(125L, resolveString(R.string.car_sub_cat_1_25));
            carSubCategoryNames.put(126L, resolveString(R.string.car_sub_cat_1_26));
            carSubCategoryNames.put(127L, resolveString(R.string.car_sub_cat_1_27));
            carSubCategoryNames.put(128L, resolveString(R.string.car_sub_cat_1_28));
            carSubCategoryNames.put(129L, resolveString(R.string.car_sub_cat_1_29));
            carSubCategoryNames.put(130L, resolveString(R.string.car_sub_cat_1_30));
            carSubCategoryNames.put(131L, resolveString(R.string.car_sub_cat_1_31));
            carSubCategoryNames.put(132L, resolveString(R.string.car_sub_cat_1_32));
            carSubCategoryNames.put(133L, resolveString(R.string.car_sub_cat_1_33));
            carSubCategoryNames.put(134L, resolveString(R.string.car_sub_cat_1_34));
            carSubCategoryNames.put(135L, resolveString(R.string.car_sub_cat_1_35));
            carSubCategoryNames.put(136L, resolveString(R.string.car_sub_cat_1_36));
            carSubCategoryNames.put(137L, resolveString(R.string.car_sub_cat_1_37));
            carSubCategoryNames.put(138L, resolveString(R.string.car_sub_cat_1_38));
            carSubCategoryNames.put(139L, resolveString(R.string.car_sub_cat_1_39));
            carSubCategoryNames.put(140L, resolveString(R.string.car_sub_cat_1_40));
            carSubCategoryNames.put(141L, resolveString(R.string.car_sub_cat_1_41));

            // Second car category, keyed 12, filled in the same three steps as the first.
            carCategoryNames.put(12L, resolveString(R.string.car_main_cat_2));
            // 25 ids, 200 to 224. Each resource suffix is the id minus 200, so 224 maps to
            // car_sub_cat_2_24.
            carSubCategoryIds.put(12L, new ArrayList<>(Arrays.asList(200L, 201L, 202L, 203L, 204L, 205L,
                    206L, 207L, 208L, 209L, 210L, 211L, 212L, 213L, 214L, 215L, 216L, 217L, 218L, 219L,
                    220L, 221L, 222L, 223L, 224L)));
            carSubCategoryNames.put(200L, resolveString(R.string.car_sub_cat_2_0));
            carSubCategoryNames.put(201L, resolveString(R.string.car_sub_cat_2_1));
            carSubCategoryNames.put(202L, resolveString(R.string.car_sub_cat_2_2));
            carSubCategoryNames.put(203L, resolveString(R.string.car_sub_cat_2_3));
            carSubCategoryNames.put(204L, resolveString(R.string.car_sub_cat_2_4));
            carSubCategoryNames.put(205L, resolveString(R.string.car_sub_cat_2_5));
            carSubCategoryNames.put(206L, resolveString(R.string.car_sub_cat_2_6));
            carSubCategoryNames.put(207L, resolveString(R.string.car_sub_cat_2_7));
            carSubCategoryNames.put(208L, resolveString(R.string.car_sub_cat_2_8));
            carSubCategoryNames.put(209L, resolveString(R.string.car_sub_cat_2_9));
            carSubCategoryNames.put(210L, resolveString(R.string.car_sub_cat_2_10));
            carSubCategoryNames.put(211L, resolveString(R.string.car_sub_cat_2_11));
            carSubCategoryNames.put(212L, resolveString(R.string.car_sub_cat_2_12));
            carSubCategoryNames.put(213L, resolveString(R.string.car_sub_cat_2_13));
            carSubCategoryNames.put(214L, resolveString(R.string.car_sub_cat_2_14));
            carSubCategoryNames.put(215L, resolveString(R.string.car_sub_cat_2_15));
            carSubCategoryNames.put(216L, resolveString(R.string.car_sub_cat_2_16));
            carSubCategoryNames.put(217L, resolveString(R.string.car_sub_cat_2_17));
            carSubCategoryNames.put(218L, resolveString(R.string.car_sub_cat_2_18));
            carSubCategoryNames.put(219L, resolveString(R.string.car_sub_cat_2_19));
            carSubCategoryNames.put(220L, resolveString(R.string.car_sub_cat_2_20));
            carSubCategoryNames.put(221L, resolveString(R.string.car_sub_cat_2_21));
            carSubCategoryNames.put(222L, resolveString(R.string.car_sub_cat_2_22));
            carSubCategoryNames.put(223L, resolveString(R.string.car_sub_cat_2_23));
            carSubCategoryNames.put(224L, resolveString(R.string.car_sub_cat_2_24));

            // Third and last car category. After it, carSubCategoryNames holds 42 + 25 + 47 = 114
            // entries.
            carCategoryNames.put(13L, resolveString(R.string.car_main_cat_3));
            // 47 ids, 300 to 346, the largest car category. Each resource suffix is the id minus
            // 300.
            carSubCategoryIds.put(13L, new ArrayList<>(Arrays.asList(300L, 301L, 302L, 303L, 304L, 305L,
                    306L, 307L, 308L, 309L, 310L, 311L, 312L, 313L, 314L, 315L, 316L, 317L, 318L, 319L, 320L,
                    321L, 322L, 323L, 324L, 325L, 326L, 327L, 328L, 329L, 330L, 331L, 332L, 333L, 334L, 335L,
                    336L, 337L, 338L, 339L, 340L, 341L, 342L, 343L, 344L, 345L, 346L)));
            carSubCategoryNames.put(300L, resolveString(R.string.car_sub_cat_3_0));
            carSubCategoryNames.put(301L, resolveString(R.string.car_sub_cat_3_1));
            carSubCategoryNames.put(302L, resolveString(R.string.car_sub_cat_3_2));
            carSubCategoryNames.put(303L, resolveString(R.string.car_sub_cat_3_3));
            carSubCategoryNames.put(304L, resolveString(R.string.car_sub_cat_3_4));
            carSubCategoryNames.put(305L, resolveString(R.string.car_sub_cat_3_5));
            carSubCategoryNames.put(306L, resolveString(R.string.car_sub_cat_3_6));
            carSubCategoryNames.put(307L, resolveString(R.string.car_sub_cat_3_7));
            carSubCategoryNames.put(308L, resolveString(R.string.car_sub_cat_3_8));
            carSubCategoryNames.put(309L, resolveString(R.string.car_sub_cat_3_9));
            carSubCategoryNames.put(310L, resolveString(R.string.car_sub_cat_3_10));
            carSubCategoryNames.put(311L, resolveString(R.string.car_sub_cat_3_11));
            carSubCategoryNames.put(312L, resolveString(R.string.car_sub_cat_3_12));
            carSubCategoryNames.put(313L, resolveString(R.string.car_sub_cat_3_13));
            carSubCategoryNames.put(314L, resolveString(R.string.car_sub_cat_3_14));
            carSubCategoryNames.put(315L, resolveString(R.string.car_sub_cat_3_15));
            carSubCategoryNames.put(316L, resolveString(R.string.car_sub_cat_3_16));
            carSubCategoryNames.put(317L, resolveString(R.string.car_sub_cat_3_17));
            carSubCategoryNames.put(318L, resolveString(R.string.car_sub_cat_3_18));
            carSubCategoryNames.put(319L, resolveString(R.string.car_sub_cat_3_19));
            carSubCategoryNames.put(320L, resolveString(R.string.car_sub_cat_3_20));
            carSubCategoryNames.put(321L, resolveString(R.string.car_sub_cat_3_21));
            carSubCategoryNames.put(322L, resolveString(R.string.car_sub_cat_3_22));
            carSubCategoryNames.put(323L, resolveString(R.string.car_sub_cat_3_23));
            carSubCategoryNames.put(324L, resolveString(R.string.car_sub_cat_3_24));
            carSubCategoryNames.put(325L, resolveString(R.string.car_sub_cat_3_25));
            carSubCategoryNames.put(326L, resolveString(R.string.car_sub_cat_3_26));
            carSubCategoryNames.put(327L, resolveString(R.string.car_sub_cat_3_27));
            carSubCategoryNames.put(328L, resolveString(R.string.car_sub_cat_3_28));
            carSubCategoryNames.put(329L, resolveString(R.string.car_sub_cat_3_29));
            carSubCategoryNames.put(330L, resolveString(R.string.car_sub_cat_3_30));
            carSubCategoryNames.put(331L, resolveString(R.string.car_sub_cat_3_31));
            carSubCategoryNames.put(332L, resolveString(R.string.car_sub_cat_3_32));
            carSubCategoryNames.put(333L, resolveString(R.string.car_sub_cat_3_33));
            carSubCategoryNames.put(334L, resolveString(R.string.car_sub_cat_3_34));
            carSubCategoryNames.put(335L, resolveString(R.string.car_sub_cat_3_35));
            carSubCategoryNames.put(336L, resolveString(R.string.car_sub_cat_3_36));
            carSubCategoryNames.put(337L, resolveString(R.string.car_sub_cat_3_37));
            carSubCategoryNames.put(338L, resolveString(R.string.car_sub_cat_3_38));
            carSubCategoryNames.put(339L, resolveString(R.string.car_sub_cat_3_39));
            carSubCategoryNames.put(340L, resolveString(R.string.car_sub_cat_3_40));
            carSubCategoryNames.put(341L, resolveString(R.string.car_sub_cat_3_41));
            carSubCategoryNames.put(342L, resolveString(R.string.car_sub_cat_3_42));
            carSubCategoryNames.put(343L, resolveString(R.string.car_sub_cat_3_43));
            carSubCategoryNames.put(344L, resolveString(R.string.car_sub_cat_3_44));
            carSubCategoryNames.put(345L, resolveString(R.string.car_sub_cat_3_45));
            carSubCategoryNames.put(346L, resolveString(R.string.car_sub_cat_3_46));
        }
    }

    static {
        // This locale check is made separately from the car catalogue block. When it returns
        // false, insuranceCompanies stays null while the general maps above are still filled.
        if (CarLifeApplication.isPersianLocale()) {
            // 26 entries, keys 0 to 25, each key equal to its resource suffix and inserted in
            // ascending order.
            insuranceCompanies = new LinkedHashMap<>();
            insuranceCompanies.put(0L, resolveString(R.string.insur_co_0));
            insuranceCompanies.put(1L, resolveString(R.string.insur_co_1));
            insuranceCompanies.put(2L, resolveString(R.string.insur_co_2));
            insuranceCompanies.put(3L, resolveString(R.string.insur_co_3));
            insuranceCompanies.put(4L, resolveString(R.string.insur_co_4));
            insuranceCompanies.put(5L, resolveString(R.string.insur_co_5));
            insuranceCompanies.put(6L, resolveString(R.string.insur_co_6));
            insuranceCompanies.put(7L, resolveString(R.string.insur_co_7));
            insuranceCompanies.put(8L, resolveString(R.string.insur_co_8));
            insuranceCompanies.put(9L, resolveString(R.string.insur_co_9));
            insuranceCompanies.put(10L, resolveString(R.string.insur_co_10));
            insuranceCompanies.put(11L, resolveString(R.string.insur_co_11));
            insuranceCompanies.put(12L, resolveString(R.string.insur_co_12));
            insuranceCompanies.put(13L, resolveString(R.string.insur_co_13));
            insuranceCompanies.put(14L, resolveString(R.string.insur_co_14));
            insuranceCompanies.put(15L, resolveString(R.string.insur_co_15));
            insuranceCompanies.put(16L, resolveString(R.string.insur_co_16));
            insuranceCompanies.put(17L, resolveString(R.string.insur_co_17));
            insuranceCompanies.put(18L, resolveString(R.string.insur_co_18));
            insuranceCompanies.put(19L, resolveString(R.string.insur_co_19));
            insuranceCompanies.put(20L, resolveString(R.string.insur_co_20));
            insuranceCompanies.put(21L, resolveString(R.string.insur_co_21));
            insuranceCompanies.put(22L, resolveString(R.string.insur_co_22));
            insuranceCompanies.put(23L, resolveString(R.string.insur_co_23));
            insuranceCompanies.put(24L, resolveString(R.string.insur_co_24));
            insuranceCompanies.put(25L, resolveString(R.string.insur_co_25));
        }
    }

}
