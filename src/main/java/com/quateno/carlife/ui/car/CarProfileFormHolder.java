/*
 * Drives a two-page car profile form. initBasic and initDetail bind each page's views, and
 * checkBasicValid and checkDetailValid read and check the entries into fields. saveCar then turns
 * those fields into a new car row, or into changes on the car passed in the launching intent.
 * Validation must run before saveCar. When an existing car is edited, initBasic must also run
 * before initDetail, because filling the form touches the basic page's views. Outcomes reach the
 * host through setResult, and in list mode the host is finished afterwards.
 */
package com.quateno.carlife.ui.car;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.CloudSyncManager;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.bootstrap.CarModel;
import com.quateno.carlife.data.bootstrap.Manufacturer;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.RowStatus;
import com.quateno.carlife.ui.SearchableSpinnerAdapter;
import com.quateno.carlife.ui.SpinnerTitleAdapter;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.ViewUtils;
import com.quateno.units.UnitPreferences;
import com.quateno.units.UnitPreferencesRegistry;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the two-step car profile form, basic and detail, and saves its values as a new car or as
 * edits to an existing one. The isPersianVariant flag picks spinner-based make and model selection
 * with two-digit years, or a free-text model with four-digit years and a plate field.
 */
public class CarProfileFormHolder {
    /**
     * Resolved once when the class loads; it is the extras key under which the free-text model
     * name is saved by saveCar and read back by selectModel.
     */
    private static final String extraCarProfileKey = CarLifeApplication.getInstance().getString(R.string.EXTRA_CAR_PROFILE_1);
    private Activity activity;
    private CarFormMode mode;
    /**
     * Tint passed to every hint button this holder sets up.
     */
    private int color;
    /**
     * The car being edited; it stays null for a new car until saveCar builds one.
     */
    private Car car;
    private boolean isNewCar;
    private Spinner manufacturerSpinner;
    private Spinner modelSpinner;
    private AutoCompleteTextView modelAutoComplete;
    private EditText prodYearEdit;
    private EditText tankCapacityEdit;
    private EditText serialEdit;
    private EditText vinEdit;
    private EditText plateEdit;
    /**
     * Model id taken by the last basic validation: from the model spinner in the Persian variant,
     * otherwise from selectedModelEntryId, dropped to 0 when the typed name no longer matches that
     * entry.
     */
    private long selectedModelId;
    /**
     * makeId through plateNumber hold what the last validations read, with capacity already in the
     * base unit, and are what saveCar writes; they keep these defaults until a validation runs.
     */
    private long makeId = 0;
    private String modelName = "";
    private int year = 0;
    private double tankCapacity = 0;
    private String cardSerial = "";
    private String vin = "";
    private String plateNumber = "";
    /**
     * Set by initBasic and initDetail; each check method returns false until its page's views are
     * bound, so it never reads unbound views.
     */
    private boolean basicFormReady = false;
    private boolean detailFormReady = false;
    private boolean basicValid = false;
    private boolean detailValid = false;
    /**
     * The first onItemSelected from the manufacturer spinner is skipped, since bindBasicViews
     * already loads models for the initial selection; later selections reload them.
     */
    boolean skipFirstSelection = true;
    /**
     * Id of the autocomplete suggestion last tapped, or of the saved model when editing; 0 means
     * no catalog model is picked.
     */
    long selectedModelEntryId = 0;
    /**
     * Read once at construction; every branch between spinner and free-text handling tests this
     * copy.
     */
    boolean isPersianVariant = CarLifeApplication.isPersianLocale();

    /**
     * The car comes from the launching intent. In list mode a missing car means a new one is
     * created; setup mode always creates a car and ignores any car in the intent.
     */
    public CarProfileFormHolder(Activity activity, int color, CarFormMode mode) {
        this.activity = activity;
        this.mode = mode;
        this.color = color;
        Car car = (Car) this.activity.getIntent().getSerializableExtra(CarLifeApplication.getStringById(R.string.selected_car));
        if (this.mode == CarFormMode.CARLIST) {
            this.isNewCar = car == null;
            if (!this.isNewCar) {
                this.car = car;
            }
        } else if (this.mode == CarFormMode.SETUP) {
            this.isNewCar = true;
        }
    }

    private String getString(int resId) {
        return this.activity.getString(resId);
    }

    /**
     * Capacity is stored in the base unit and shown converted and rounded to the user's fuel unit;
     * zero or a negative value leaves the field untouched, so an unset capacity shows no number.
     */
    private void showTankCapacity(double capacity) {
        if (capacity > 0) {
            UnitPreferences unitPrefs = UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getFuelSettings();
            capacity = unitPrefs.toTargetUnitRounded(capacity);
            this.tankCapacityEdit.setText(ColorUtil.formatNumber(capacity));
        }
    }

    /**
     * The row is the key's index in the map's key order, which matches the adapter rows only
     * because setupManufacturers builds its entries from the same map in the same order; the
     * Persian variant first maps the model id to its category.
     */
    private void selectManufacturer(Car car) {
        if (isPersianVariant) {
            long modelID = car.getModelID();
            long categoryId = DataManager.getInstance().toCategoryId(modelID);
            List<Long> categoryIds = new ArrayList<>(DataManager.getInstance().getCarCategoryNameMap().keySet());
            int catIndex = categoryIds.indexOf(categoryId);
            this.manufacturerSpinner.setSelection(catIndex);
        } else {
            long makeId = car.getMakeID();
            List<Long> makeIds = new ArrayList<>(DataManager.getInstance().getManufacturers().keySet());
            int makeIndex = makeIds.indexOf(makeId);
            this.manufacturerSpinner.setSelection(makeIndex);
        }
    }

    /**
     * Blank text is skipped so the field keeps its hint.
     */
    private void setProdYear(String year) {
        if (year == null || year.equals(""))
            return;
        this.prodYearEdit.setText(year);
    }

    /**
     * Picks the car's model: a spinner row in the Persian variant, otherwise the saved model id
     * plus the saved free-text name.
     */
    private void selectModel(Car car) {
        if (isPersianVariant) {
            // loadModels reads the manufacturer spinner's new selection, so the model spinner
            // already lists that category's models when the model's index is looked up in the same
            // id list.
            loadModels();
            long modelID = car.getModelID();
            long categoryId = DataManager.getInstance().toCategoryId(modelID);
            List<Long> modelIds = DataManager.getInstance().getModelIdMap().get(categoryId);
            int modelIndex = modelIds.indexOf(modelID);
            this.modelSpinner.setSelection(modelIndex);
        } else {
            // The free-text variant stores the model name in the car's extras under
            // extraCarProfileKey rather than relying on the model id alone; the stored id counts
            // as picked, so it stays while the name still matches it.
            selectedModelEntryId = car.getModelID();
            String savedModelName = car.getExtra().get(extraCarProfileKey);
            if (savedModelName != null) {
                modelAutoComplete.setText(savedModelName);
            }
        }
    }

    private void setSerial(String serial) {
        if (serial == null || serial.equals(""))
            return;
        this.serialEdit.setText(serial);
    }

    /**
     * Binds the basic page. Each hint button is optional in the layout and is set up only if
     * found. The tank capacity hint gets the current fuel unit name appended in parentheses, and
     * the value itself is later read in that unit.
     */
    private void bindBasicViews(View rootView) {
        this.manufacturerSpinner = (Spinner) rootView.findViewById(R.id.sp_manufacturer);
        setupManufacturers();
        if (isPersianVariant) {
            this.modelSpinner = (Spinner) rootView.findViewById(R.id.sp_model);
        } else {
            this.modelAutoComplete = (AutoCompleteTextView) rootView.findViewById(R.id.actv_model);
            ViewUtils.setupInput(this.modelAutoComplete);
        }
        // Needs the manufacturer adapter set above, since the Persian path reads that spinner's
        // selected id.
        loadModels();
        this.prodYearEdit = (EditText) rootView.findViewById(R.id.et_prod_year);
        this.tankCapacityEdit = (EditText) rootView.findViewById(R.id.et_tank_capacity);
        ViewUtils.setupInput(this.prodYearEdit);
        ViewUtils.setupInput(this.tankCapacityEdit);
        ImageButton tmpBtn = (ImageButton) rootView.findViewById(R.id.bt_hint_prod_year);
        if (tmpBtn != null) {
            ViewUtils.showHint(this.activity, this.color, tmpBtn, R.string.car_activity_prod_year_clue);
        }
        tmpBtn = (ImageButton) rootView.findViewById(R.id.bt_hint_tank_capacity);
        if (tmpBtn != null) {
            ViewUtils.showHint(this.activity, this.color, tmpBtn, R.string.car_activity_tank_capacity_clue);
        }
        if (!isPersianVariant) {
            tmpBtn = (ImageButton) rootView.findViewById(R.id.bt_hint_model);
            if (tmpBtn != null) {
                ViewUtils.showHint(this.activity, this.color, tmpBtn, R.string.car_activity_model_clue);
            }
        }
        TextInputLayout til = (TextInputLayout) rootView.findViewById(R.id.et_tank_capacity_input_layout);
        UnitPreferences unitPrefs = UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getFuelSettings();
        til.setHint(getString(R.string.car_activity_tank_capacity_hint) + " (" + unitPrefs.getCurrentValue() + ")");
    }

    private void setVinText(String vin) {
        if (vin == null || vin.equals(""))
            return;
        this.vinEdit.setText(vin);
    }

    /**
     * Binds the detail page. The plate field exists only in the non-Persian variant, which shows
     * text hints, while the Persian variant shows image hints for serial and VIN.
     */
    private void bindDetailViews(View rootView) {
        this.serialEdit = (EditText) rootView.findViewById(R.id.et_serial);
        this.vinEdit = (EditText) rootView.findViewById(R.id.et_vin);
        ViewUtils.setupInput(this.serialEdit);
        ViewUtils.setupInput(this.vinEdit);
        if (!isPersianVariant) {
            this.plateEdit = (EditText) rootView.findViewById(R.id.et_plate);
        }
        ImageButton tmpBtn = (ImageButton) rootView.findViewById(R.id.bt_hint_serial);
        ImageButton vinHintBtn = (ImageButton) rootView.findViewById(R.id.bt_hint_vin);
        if (isPersianVariant) {
            if (tmpBtn != null) {
                ViewUtils.showHint(this.activity, this.color, tmpBtn, R.drawable.card_serial, 0);
            }
            if (vinHintBtn != null) {
                ViewUtils.showHint(this.activity, this.color, vinHintBtn, R.drawable.card_vin, 0);
            }
        } else {
            if (tmpBtn != null) {
                ViewUtils.showHint(this.activity, this.color, tmpBtn, R.string.car_activity_serial_clue);
            }
            if (vinHintBtn != null) {
                ViewUtils.showHint(this.activity, this.color, vinHintBtn, R.string.car_activity_vin_clue);
            }
            tmpBtn = (ImageButton) rootView.findViewById(R.id.bt_hint_plate);
            if (tmpBtn != null) {
                ViewUtils.showHint(this.activity, this.color, tmpBtn, R.string.car_activity_plate_clue);
            }
        }
    }

    /**
     * Guarded on the variant as well, since plateEdit is never bound in the Persian variant.
     */
    private void setPlateText(String plate) {
        if (isPersianVariant || plate == null || plate.equals(""))
            return;
        this.plateEdit.setText(plate);
    }

    /**
     * Copies the edited car into both pages, so both must be bound. The manufacturer is selected
     * before the model because the Persian model list depends on it.
     */
    private void fillFields() {
        selectManufacturer(this.car);
        selectModel(this.car);
        setProdYear(String.valueOf(this.car.getYear()));
        showTankCapacity(this.car.getTankCapacity());
        setSerial(this.car.getCardSerial());
        setVinText(this.car.getVin());
        if (!isPersianVariant) {
            setPlateText(this.car.getPlateNumber());
        }
    }

    /**
     * Only list mode finishes the host, which must then be a CarProfileActivity for the cast to
     * succeed; in setup mode the host decides what follows.
     */
    private void notifyParent() {
        if (this.mode == CarFormMode.CARLIST) {
            CarProfileActivity parent = (CarProfileActivity) activity;
            parent.finishWithTransition();
        }
    }

    /**
     * Builds (id, title) entries for the manufacturer spinner: category names in the Persian
     * variant, manufacturers otherwise. The selection listener acts only in the Persian variant,
     * since the free-text model list does not depend on the make.
     */
    private void setupManufacturers() {
        List entryList;
        if (isPersianVariant) {
            entryList = new ArrayList(DataManager.getInstance().getCarCategoryNameMap().entrySet());
        } else {
            entryList = new ArrayList();
            Map<Long, Manufacturer> manufacturers = DataManager.getInstance().getManufacturers();
            for (Map.Entry<Long, Manufacturer> entry : manufacturers.entrySet()) {
                Manufacturer man = entry.getValue();
                entryList.add(new AbstractMap.SimpleImmutableEntry<>(man.id, man.title));
            }
        }
        SpinnerTitleAdapter carMakesAdapter = new SpinnerTitleAdapter(this.activity, entryList);
        this.manufacturerSpinner.setAdapter(carMakesAdapter);
        this.manufacturerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (!isPersianVariant)
                    return;
                if (skipFirstSelection) {
                    skipFirstSelection = false;
                } else {
                    loadModels();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Persian variant: fills the model spinner with the selected category's models, keyed by model
     * id; validation takes this spinner's getSelectedItemId as the model id. Otherwise: fills the
     * autocomplete with every catalog model and records the id of a tapped suggestion.
     */
    final void loadModels() {
        if (isPersianVariant) {
            List entryList = new ArrayList();
            long categoryID = this.manufacturerSpinner.getSelectedItemId();
            List<Long> modelIds = DataManager.getInstance().getModelIdMap().get(categoryID);
            for (long modelId : modelIds) {
                String modelName = DataManager.getInstance().getModelNameMap().get(modelId);
                // In the Persian locale, model names are converted to English digits before they
                // are shown.
                if (CarLifeApplication.isPersianLocale()) {
                    modelName = ColorUtil.toEnglishDigits(modelName);
                }
                entryList.add(new AbstractMap.SimpleEntry<>(modelId, modelName));
            }
            this.modelSpinner.setEnabled(true);
            SpinnerTitleAdapter modelAdapter = new SpinnerTitleAdapter(this.activity, entryList);
            this.modelSpinner.setAdapter(modelAdapter);
        } else {
            // Suggestions appear from the first typed character.
            this.modelAutoComplete.setThreshold(1);
            List carModelsList = new ArrayList();
            Map<Long, CarModel> carModels = DataManager.getInstance().getCarModels();
            for (Map.Entry<Long, CarModel> entry : carModels.entrySet()) {
                CarModel model = entry.getValue();
                carModelsList.add(new AbstractMap.SimpleImmutableEntry<>(model.id, model.title));
            }
            SearchableSpinnerAdapter carModelSpinnerAdapter =
                    new SearchableSpinnerAdapter(
                            this.activity,
                            carModelsList
                    );
            this.modelAutoComplete.setAdapter(carModelSpinnerAdapter);
            this.modelAutoComplete.getFilters();
            this.modelAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Only a tapped suggestion sets this id; typing alone keeps the previous id,
                    // which validation drops once the text stops matching that entry's title.
                    selectedModelEntryId = id;
                }
            });
        }
    }

    /**
     * Reads the basic page into fields and collects every error instead of stopping at the first,
     * then shows them together; returns true only when there are none.
     */
    private boolean validateBasicInput() {
        List<String> errorStringIDs = new ArrayList<>();
        if (!isPersianVariant) {
            this.makeId = this.manufacturerSpinner.getSelectedItemId();
            // An id of 0 counts as no manufacturer picked.
            if (this.makeId == 0) {
                errorStringIDs.add(getString(R.string.car_activity_manufacturer_error));
            }
        }
        if (isPersianVariant) {
            this.selectedModelId = this.modelSpinner.getSelectedItemId();
            // These three spinner ids are rejected as a model choice.
            if (selectedModelId == 100 || selectedModelId == 200 || selectedModelId == 300) {
                errorStringIDs.add(getString(R.string.car_activity_model_error));
            }
        } else {
            this.selectedModelId = this.selectedModelEntryId;
            this.modelName = this.modelAutoComplete.getText().toString();
            // Example: the user taps entry 42 titled "Model A", then edits the text to "Model AB";
            // the title no longer matches, so the id becomes 0 while "Model AB" is kept as a
            // custom model name.
            if (this.selectedModelId != 0) {
                String correctName = DataManager.getInstance().getCarModels().get(this.selectedModelId).title;
                if (!this.modelName.equals(correctName)) {
                    this.selectedModelId = 0;
                }
            }
            // Only an empty name is an error; a name with no catalog match is saved with model id
            // 0.
            if (this.modelName.length() == 0) {
                errorStringIDs.add(getString(R.string.car_activity_model_error));
            }
        }
        String localStr = this.prodYearEdit.getText().toString().trim();
        int expectedLen;
        // The Persian variant takes a two-digit year such as "98", the other a four-digit year
        // such as "2015"; non-digit text or a wrong length is an error and keeps the previous
        // year.
        if (isPersianVariant) {
            expectedLen = 2;
        } else {
            expectedLen = 4;
        }
        if (!ViewUtils.isDigits(localStr) || !ViewUtils.isLengthBetween(localStr, expectedLen, expectedLen)) {
            errorStringIDs.add(getString(R.string.car_activity_prod_year_error));
        } else {
            this.year = Integer.parseInt(localStr);
        }
        localStr = this.tankCapacityEdit.getText().toString().trim();
        // Digits of length 2 to 3 in the Persian locale, or 2 to 6 otherwise, are parsed; text
        // that fails isDigits is an error.
        if (ViewUtils.isDigits(localStr)) {
            // A value of unexpected length keeps the previous capacity without reporting an error
            if (CarLifeApplication.isPersianLocale() && ViewUtils.isLengthBetween(localStr, 2, 3)
                    || !CarLifeApplication.isPersianLocale() && ViewUtils.isLengthBetween(localStr, 2, 6)) {
                this.tankCapacity = Double.parseDouble(ColorUtil.normalizeDecimal(localStr));
                // Converted from the user's fuel unit to the base unit, the same unit
                // showTankCapacity converts from.
                this.tankCapacity = UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getFuelSettings().toBaseUnit(tankCapacity);
            }
        } else {
            errorStringIDs.add(getString(R.string.car_activity_tank_capacity_error));
        }
        if (errorStringIDs.size() != 0) {
            ColorUtil.showErrors(this.activity, errorStringIDs);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Serial and VIN are optional, so empty text passes. A Persian serial must be exactly 8
     * digits, and a VIN in either variant exactly 17 characters of any kind. A rejected entry is
     * cleared from its field and its error shown. The plate is taken as typed.
     */
    private boolean validateDetailInput() {
        List<String> errorStringIDs = new ArrayList<>();
        this.cardSerial = this.serialEdit.getText().toString().trim();
        if (isPersianVariant && this.cardSerial.length() != 0 && (!ViewUtils.isDigits(this.cardSerial) || !ViewUtils.isLengthBetween(this.cardSerial, 8, 8))) {
            errorStringIDs.add(getString(R.string.car_activity_serial_error));
            this.serialEdit.setText("");
        }
        this.vin = this.vinEdit.getText().toString().trim();
        if (this.vin.length() != 0 && !ViewUtils.isLengthBetween(this.vin, 17, 17)) {
            errorStringIDs.add(getString(R.string.car_activity_vin_error));
            this.vinEdit.setText("");
        }
        if (!isPersianVariant) {
            this.plateNumber = this.plateEdit.getText().toString().trim();
        }
        if (errorStringIDs.size() != 0) {
            ColorUtil.showErrors(this.activity, errorStringIDs);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Must run before checkBasicValid, which returns false until then.
     */
    public void initBasic(View rootView) {
        bindBasicViews(rootView);
        this.basicFormReady = true;
    }

    public boolean checkBasicValid() {
        if (!this.basicFormReady)
            return false;
        this.basicValid = validateBasicInput();
        return this.basicValid;
    }

    /**
     * Fills both pages when an existing car is edited in list mode, so initBasic must already have
     * bound the basic page.
     */
    public void initDetail(View rootView) {
        bindDetailViews(rootView);
        this.detailFormReady = true;
        if (this.mode == CarFormMode.CARLIST && !this.isNewCar)
            fillFields();
    }

    /**
     * Returns false until initDetail has bound the detail page.
     */
    public boolean checkDetailValid() {
        if (!this.detailFormReady)
            return false;
        this.detailValid = validateDetailInput();
        return this.detailValid;
    }

    /**
     * This checks the basic step, then the detail step, and saves once both have passed.
     */
    public boolean validateAll() {
        // Short-circuits: when the basic page fails, the detail page is neither read nor checked,
        // and its errors are not shown.
        if (!checkBasicValid() || !checkDetailValid())
            return false;
        saveCar();
        return true;
    }

    /**
     * Reads only the fields filled by the last validations, not the views, so text typed after
     * validating is not saved. A new car is inserted. An existing car is changed in place and
     * written only when a change is detected.
     */
    public void saveCar() {
        if (this.isNewCar) {
            DataManager.getInstance().clearFineTime();
            if (isPersianVariant) {
                this.car = new Car(
                        this.selectedModelId,
                        this.year, this.tankCapacity, this.cardSerial, this.vin,
                        null, null);
            } else {
                // Besides make id and plate, the non-Persian car carries the typed model name
                // under extraCarProfileKey, which selectModel shows again when the car is edited.
                Map<String, String> extras = new HashMap<>();
                extras.put(extraCarProfileKey, this.modelName);
                this.car = new Car(
                        this.makeId,
                        this.selectedModelId,
                        this.year,
                        this.tankCapacity,
                        this.cardSerial,
                        this.vin,
                        this.plateNumber,
                        extras,
                        null
                );
            }
            DataManager.getInstance().getDatabase().insertNewCar(this.car);
            CloudSyncManager.getInstance().setListener(null);
            this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
        } else {
            // Each change flag carries the earlier ones, so a change to model, year, tank capacity
            // or serial sets naturalIDChanged through the serial check. VIN, make, model name and
            // plate set it directly.
            boolean modelIdChanged = false;
            boolean yearChanged = false;
            boolean tankCapacityChanged = false;
            boolean naturalIDChanged = false;
            // Each value is written back to the car even when unchanged; only the flags decide
            // whether anything is stored.
            long tmpModelID = this.car.getModelID();
            if (this.selectedModelId != tmpModelID)
                modelIdChanged = true;
            this.car.setModelID(this.selectedModelId);

            int tmpYear = this.car.getYear();
            if (modelIdChanged || this.year != tmpYear)
                yearChanged = true;
            this.car.setYear(this.year);

            double tmpTankCapacity = this.car.getTankCapacity();
            if (yearChanged || this.tankCapacity != tmpTankCapacity)
                tankCapacityChanged = true;
            this.car.setTankCapacity(this.tankCapacity);

            String tmpSerial = this.car.getCardSerial();
            if (tankCapacityChanged || !this.cardSerial.equals(tmpSerial))
                naturalIDChanged = true;
            this.car.setCardSerial(this.cardSerial);

            String tmpVin = this.car.getVin();
            if (!this.vin.equals(tmpVin))
                naturalIDChanged = true;
            this.car.setVin(this.vin);

            if (!isPersianVariant) {
                long tmpMakeID = this.car.getMakeID();
                if (this.makeId != tmpMakeID) {
                    naturalIDChanged = true;
                }
                this.car.setMakeID(this.makeId);
                Map<String, String> extras = this.car.getExtra();
                String tmpModelName = extras.get(extraCarProfileKey);
                boolean modelChanged = false;
                // The stored name is replaced only by a non-empty name that differs from it, or
                // when none is stored; an empty name leaves both the stored name and the flag as
                // they were.
                if (this.modelName.length() != 0) {
                    if (tmpModelName == null) {
                        modelChanged = true;
                        naturalIDChanged = true;
                    } else {
                        if (!this.modelName.equals(tmpModelName)) {
                            modelChanged = true;
                        }
                        naturalIDChanged = naturalIDChanged || modelChanged;
                    }
                    if (modelChanged) {
                        extras.put(extraCarProfileKey, this.modelName);
                        this.car.setExtra(extras);
                    }
                }
                String tmpPlate = this.car.getPlateNumber();
                if (!this.plateNumber.equals(tmpPlate)) {
                    naturalIDChanged = true;
                }
                this.car.setPlateNumber(this.plateNumber);
            }
            // A detected change marks the row NORMAL, stamps it with the next sync id and the
            // connected identity, and updates it. With no change nothing is written and the host
            // gets RESULT_CANCELED.
            if (naturalIDChanged) {
                this.car.setStatus(RowStatus.NORMAL);
                this.car.setLastModified(DataManager.getInstance().nextSyncId());
                this.car.setLastModifiedBy(DataManager.getInstance().getConnectedIdentityId());
                DataManager.getInstance().getDatabase().updateCarById(this.car);
                // The sync listener is cleared only for a car with a non-blank universal id.
                if (this.car.getUniversalID() != null && !this.car.getUniversalID().trim().isEmpty())
                    CloudSyncManager.getInstance().setListener(null);
                this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
            } else {
                this.activity.setResult(Activity.RESULT_CANCELED, this.activity.getIntent());
            }
        }
        // Runs on every path, including when nothing changed.
        notifyParent();
    }

    /**
     * A new car has no row, so nothing is deleted; an existing car is removed together with its
     * dependent rows by id. Either way the host gets RESULT_OK and, in list mode, is finished.
     */
    public void deleteCar() {
        if (!this.isNewCar) {
            DataManager.getInstance().getDatabase().deleteCarCascade(this.car.getCarID());
        }
        this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
        notifyParent();
    }


}
