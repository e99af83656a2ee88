/*
 * Shows the last step of a property search: a summary of the chosen operation, property type and
 * location, plus extra filters, which it sends to a search service. The operation, property and
 * location choices arrive as JSON under the "data" argument. init must run first, because it
 * parses that JSON through updateData into the selection fields. onCreateView later turns those
 * fields into summary text, and getResultFromServer turns them into request parameters. Each
 * filter row opens a NumberPicker panel on one click and commits the chosen entry on the next
 * click, storing it in a string field that holds "-1" while unset. A successful response is parsed
 * into MapCityData and handed to MapResultFragment.
 */
package com.selraRen.ambandroid.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selraRen.ambandroid.DataManager;
import com.selraRen.ambandroid.R;
import com.selraRen.ambandroid.activities.MainActivity;
import com.selraRen.ambandroid.datamodels.MapCityData;
import com.selraRen.ambandroid.servercomunication.AMBNetworkCallback;
import com.selraRen.ambandroid.servercomunication.ServerTask;
import com.selraRen.ambandroid.utility.AMBApplication;
import com.selraRen.ambandroid.utility.AMBDebug;
import com.selraRen.ambandroid.utility.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragmentMoreFilters extends Fragment implements AMBNetworkCallback {

    /**
     * Inner LinearLayout of the inflated screen. Every row is looked up in it, and the property
     * and city summary rows are removed from it.
     */
    private LinearLayout layout = null;
    private LinearLayout minimumSizeLayout = null;
    private LinearLayout maxPriceLayout = null;
    private LinearLayout moreFilters = null;
    private LinearLayout moreFiltersMenu = null;
    private LinearLayout minimumHeightLayout = null;
    private LinearLayout distanceInKilometersLayout = null;
    private LinearLayout maxPowerContractLayout = null;
    /**
     * Picker panels, each inflated once on its first open and then attached to and detached from
     * its row on later clicks. Each stays null until its row is first opened.
     */
    private RelativeLayout subMenuPrice = null;
    private RelativeLayout subMenuSize = null;
    private RelativeLayout subMenuMinimumHeight = null;
    private RelativeLayout subMenuDistanceInKilometers = null;
    private RelativeLayout subMenuPowerContract = null;

    /**
     * Summary texts rebuilt by onCreateView; locationTypeString and poligonLocation come from
     * updateData.
     */
    private String operationTypeString = "";
    private String propertyTypeString = "";
    private String locationTypeString = "";
    private String poligonLocation = "";
    /**
     * -1 marks an id or coordinate that the JSON did not supply; getResultFromServer leaves
     * unknown ids out of the request.
     */
    private int locationTypeId = -1;
    private int poligonId = -1;
    private double latitude = -1;
    private double longitude = -1;
    /**
     * Selection flags read from the JSON. Only comparison with -1 is ever made, so -1 means not
     * chosen and any other number means chosen.
     */
    private int buySelected = -1;
    private int rentSelected = -1;
    private int realstateSelected = -1;
    private int floorSelected = -1;
    /**
     * -1 means no location was given, 2 means city and poligon ids, and any other value means
     * latitude and longitude.
     */
    private int aroundMe = -1;
    /**
     * True while the matching picker panel is shown, so that the next click on its row commits the
     * picker value instead of opening the panel again.
     */
    private boolean alreadyAddedMaxPriceMenu = false;
    private boolean alreadyAddedMinimumSizeMenu = false;
    private boolean alreadyAddedMoreFiltersMenu = false;
    private boolean alreadyAddedMinimumHeightMenu = false;
    private boolean alreadyAddedDistanceInKilometersMenu = false;
    private boolean alreadyAddedMaxPowerContractMenu = false;
    /**
     * Each picker shows the entries of the array beside it, and its value is an index into that
     * array. Index 0 is treated as "no filter" by every commit handler.
     */
    private NumberPicker maxPricePicker = null;
    private String[] maxPriceOptions = null;
    private NumberPicker minimumSizePicker = null;
    private String[] minimumSizeOptions = null;
    private NumberPicker minimumHeightPicker = null;
    private String[] minimumHeightOptions = null;
    private NumberPicker maximumPowerPicker = null;
    private String[] maximumPowerOptions = null;
    private NumberPicker distanceInKilometersPicker = null;
    private String[] distanceInKilometersOptions = null;

    // values that will be sent to server
    private String distanceInKilometerValue = "-1";
    /**
     * Values sent to the server stay "-1" while unset. Picker values hold the number DataManager
     * converts the chosen label into, not the label itself.
     */
    private String distanceToAirportValue = "-1";
    private String maximumPowerContractValue = "-1";
    private String officeValue = "-1";
    private String loadingDockValue = "-1";
    private String craneValue = "-1";
    private String warehouseValue = "-1";
    private String minimumHeightValue = "-1";
    private String minimumSizeValue = "-1";
    private String maxPriceValue = "-1";
    /**
     * Count of checked port and airport boxes. It decides whether the distance row is usable.
     */
    private int isPortAirportSelected = 0;
    /**
     * Progress dialog opened in onPreExecute and closed in onPostExecute.
     */
    private ProgressDialog dialog;
    /**
     * Copy of the request parameters, rebuilt on each search and passed on to the map result
     * screen.
     */
    private Bundle selectedSearchCriteria = null;

    /**
     * Reads the "locations", "operationTypes" and "propertyTypes" objects. If get finds a key
     * missing, it throws JSONException, which is only printed. Fields assigned before the failure
     * keep their new values, and the rest keep their earlier ones.
     */
    public void updateData(String data)
    {
        try {
            JSONObject jsonData = new JSONObject(data);
            JSONObject locationData = (JSONObject) jsonData.get("locations");
            JSONObject operationsData = (JSONObject) jsonData.get("operationTypes");
            JSONObject propertyData = (JSONObject) jsonData.get("propertyTypes");
            aroundMe = locationData.optInt("aroundme",-1);
            // With aroundMe -1, the location fields keep whatever they held, and onCreateView
            // hides the location rows.
            if(aroundMe != -1)
            {
                // The city branch uses opt reads, so missing keys give "" or -1. The other branch
                // uses get reads, which throw when the coordinates are absent and so also skip the
                // operation and property reads below.
                if(aroundMe == 2)
                {
                    locationTypeString = locationData.optString("city");
                    locationTypeId = locationData.optInt("cityId",-1);
                    poligonLocation = locationData.optString("poligon");
                    poligonId = locationData.optInt("poligonId",-1);
                }
                else
                {
                    locationTypeString = locationData.getString("aroundMeValue");
                    latitude = locationData.getDouble("latitude");
                    longitude = locationData.getDouble("longitude");
                }
            }
            // A missing key defaults to -1, which counts as not chosen everywhere else.
            buySelected = operationsData.optInt("buy",-1);
            rentSelected =  operationsData.optInt("rent",-1);
            realstateSelected =  propertyData.optInt("realstate",-1);
            floorSelected = propertyData.optInt("floor",-1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * setRetainInstance(true) keeps this instance, with its filter values and inflated panels,
     * when the activity is recreated. The arguments must hold the JSON string under "data".
     */
    public void init()
    {
        setRetainInstance(true);
        String data = getArguments().getString("data");
        updateData(data);
    }
    /**
     * Runs on every view creation, including after recreation of the retained fragment, so it
     * rebuilds all summary text and restores committed price and size values from the fields.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	initializeArrays();
    	
    	// Reset first so that repeated calls do not append the same words twice.
    	operationTypeString = "";
        propertyTypeString = "";
        
        if (buySelected != -1)
        {
        	operationTypeString +=  getActivity().getString(R.string.buy);
        }
        
        if (rentSelected != -1)
        {   
            // A comma is added only when buy text is already there. With both chosen, the text
            // reads buy text, ", ", rent text; with only rent, it reads rent text alone.
            operationTypeString = operationTypeString.equals("") ? "" : (operationTypeString + ", ");
            operationTypeString += getActivity().getString(R.string.rent);
        }
        
        if (realstateSelected != -1)
        {
        	propertyTypeString += getActivity().getString(R.string.realstate);
        }
        
        if (floorSelected != -1)
        {
            // Same joining rule as the operation text, for the two property types.
            propertyTypeString = propertyTypeString.equals("") ? "" : (propertyTypeString + ", ");   
            propertyTypeString += getActivity().getString(R.string.floor);
        }

        // Inflated without a parent, so the LinearLayout returned is the root that this method
        // returns to the framework.
        LinearLayout scrollView = (LinearLayout)inflater.inflate(R.layout.search_layout_final, null);

        layout = (LinearLayout)scrollView.findViewById(R.id.scrollView1);
        
        TextView operationText = (TextView)layout.findViewById(R.id.operationText);
        TextView propertyText = (TextView)layout.findViewById(R.id.propertyText);
        TextView locationText = (TextView)layout.findViewById(R.id.locationText);
        
        operationText.setText(operationTypeString);
        
        // With no property type chosen, the property row and its separator are removed from the
        // layout rather than shown empty.
        if (propertyTypeString.isEmpty())
        {
        	View seprator = layout.findViewById(R.id.propertyTextView);
        	RelativeLayout propertyLayout = (RelativeLayout)layout.findViewById(R.id.propertyTextLayout);
        	layout.removeView(seprator);
        	layout.removeView(propertyLayout);
        }
        else
        {
        	propertyText.setText(propertyTypeString);
        }

       
       // Picks one of three location layouts. -1 drops the city row and hides the poligon row.
       // aroundMe 1, or city mode with an empty poligon name, shows only the location text.
       // Anything else, for example aroundMe 2 with poligon "North", shows both texts.
       if (aroundMe == -1)
       {
    	    View seprator = layout.findViewById(R.id.cityTextView);
	        RelativeLayout cityLayout = (RelativeLayout)layout.findViewById(R.id.cityTextLayout);
	        layout.removeView(seprator);
	        layout.removeView(cityLayout);
	        RelativeLayout poligonLayout = (RelativeLayout)layout.findViewById(R.id.poligonLayout);
	        poligonLayout.setVisibility(View.GONE);
	        View poligionLineView = layout.findViewById(R.id.poligionLineView);
	        poligionLineView.setVisibility(View.GONE);
       }
       else if (aroundMe == 1 || poligonLocation.isEmpty())
       {
    	    RelativeLayout poligonLayout = (RelativeLayout)layout.findViewById(R.id.poligonLayout);
	        poligonLayout.setVisibility(View.GONE);
	        View poligionLineView = layout.findViewById(R.id.poligionLineView);
	        poligionLineView.setVisibility(View.GONE);
	        locationText.setText(locationTypeString);
       }
       else
       {
    	   TextView poligonText = (TextView)layout.findViewById(R.id.poligonText);
           poligonText.setText(poligonLocation);
           locationText.setText(locationTypeString);
       }



        // Price row. Its check icon marks a committed value, and its right arrow marks that none
        // is set.
        maxPriceLayout = (LinearLayout)layout.findViewById(R.id.maxPrice);
        final ImageView maxPriceCheck = (ImageView)maxPriceLayout.findViewById(R.id.maxPriceCheck);
        maxPriceCheck.setVisibility(View.INVISIBLE);
        final TextView maxPriceTextView = (TextView)maxPriceLayout.findViewById(R.id.maxPriceText);
        final ImageView maxPriceRightImage = (ImageView)maxPriceLayout.findViewById(R.id.maxPriceRight);
        final TextView maxPriceLabel = (TextView)maxPriceLayout.findViewById(R.id.maxPriceLabel);
        RelativeLayout maxPriceLayoutInternal = (RelativeLayout) maxPriceLayout.findViewById(R.id.maxPriceInternal);

        // Reached only when a price was committed before this view was created. The text shows the
        // stored value, which is the converted server number rather than the picker label.
        if (!maxPriceValue.equals("-1"))
        {
        	maxPriceCheck.setVisibility(View.VISIBLE);
        	maxPriceRightImage.setVisibility(View.INVISIBLE);
        	maxPriceTextView.setText(maxPriceValue + " \u20AC");
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)maxPriceLabel.getLayoutParams();
        	// Places the label to the right of the check icon so that the two do not overlap once
        	// the icon is visible.
        	params.addRule(RelativeLayout.RIGHT_OF, R.id.maxPriceCheck);
        }
        
        // Clicks alternate between opening the picker panel and committing its current index.
        maxPriceLayoutInternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening hides the shown choice, but maxPriceValue stays unchanged until the
                // commit click, so a search started while the panel is open still sends the
                // earlier value.
                if (!alreadyAddedMaxPriceMenu) {
                    maxPriceCheck.setVisibility(View.GONE);
                    maxPriceRightImage.setVisibility(View.VISIBLE);
                    maxPriceTextView.setText("");
                    createCurrencyPicker(inflater);
                    addSubMenuPrice();
                    alreadyAddedMaxPriceMenu = true;
                } else {
                	// Index 0 clears the filter. Any other index stores its label, shows it, and
                	// then converts it for the server.
                	if (maxPricePicker.getValue() != 0)
                	{
                		maxPriceValue = maxPriceOptions[maxPricePicker.getValue()];
                		maxPriceCheck.setVisibility(View.VISIBLE);
                		maxPriceRightImage.setVisibility(View.INVISIBLE);
                		maxPriceTextView.setText(maxPriceValue);
                		// The shown label stays, while the field is replaced by DataManager's
                		// number for that label, turned back into a string for the request.
                		maxPriceValue = Integer.toString(DataManager.getInstance().getOriginalMaximumPrices(maxPriceValue));
                		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)maxPriceLabel.getLayoutParams();
                		params.addRule(RelativeLayout.RIGHT_OF, R.id.maxPriceCheck);
                	}
                	else
                	{
                		maxPriceCheck.setVisibility(View.GONE);
                		maxPriceRightImage.setVisibility(View.VISIBLE);
                		maxPriceTextView.setText("");
                		maxPriceValue = "-1";
                	}
                	
                    // The panel is closed after both branches, and the flag is cleared so that the
                    // next click opens it again.
                    removeSubMenuPrice();
                    alreadyAddedMaxPriceMenu = false;
                }
            }
        });

        // Size row, which follows the same open and commit cycle as the price row and converts
        // through getOriginalMinimumSize.
        minimumSizeLayout = (LinearLayout)layout.findViewById(R.id.minimumSize);
        final ImageView minimumSizeCheck = (ImageView)minimumSizeLayout.findViewById(R.id.minimumSizeCheck);
        minimumSizeCheck.setVisibility(View.INVISIBLE);
        final TextView minimumSizeTextView = (TextView)minimumSizeLayout.findViewById(R.id.minimumSizeText);
        final ImageView minimumSizeRightImage = (ImageView)minimumSizeLayout.findViewById(R.id.minimumSizeRight);
        final TextView minimumSizeLabel = (TextView)minimumSizeLayout.findViewById(R.id.minimumSizeLabel);
        RelativeLayout minimumSizeLayoutInternal = (RelativeLayout) minimumSizeLayout.findViewById(R.id.minimumSizeInternal);

        // Restores a size committed before this view was created, showing the stored server value
        // with the square-metre sign.
        if (!minimumSizeValue.equals("-1"))
        {
        	minimumSizeCheck.setVisibility(View.VISIBLE);
        	minimumSizeRightImage.setVisibility(View.INVISIBLE);
        	minimumSizeTextView.setText(minimumSizeValue + " m\u00B2");
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)minimumSizeLabel.getLayoutParams();
        	params.addRule(RelativeLayout.RIGHT_OF, R.id.minimumSizeCheck);
        }
        
        minimumSizeLayoutInternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click clears the shown text and attaches the size picker below the
                // row.
                if (!alreadyAddedMinimumSizeMenu)
                {
                    minimumSizeCheck.setVisibility(View.GONE);
                    minimumSizeTextView.setText("");
                    minimumSizeRightImage.setVisibility(View.VISIBLE);
                    createSizePicker(inflater);
                    addSubMenuSize();
                    alreadyAddedMinimumSizeMenu = true;
                }
                else
                {
                	// Index 0 means no minimum and resets the field to "-1"; other indices are
                	// converted by DataManager.
                	if (minimumSizePicker.getValue() != 0)
                	{
                		minimumSizeValue =  minimumSizeOptions[minimumSizePicker.getValue()];
                		minimumSizeCheck.setVisibility(View.VISIBLE);
                		minimumSizeRightImage.setVisibility(View.INVISIBLE);
                		minimumSizeTextView.setText(minimumSizeValue);
                		minimumSizeValue = Integer.toString(DataManager.getInstance().getOriginalMinimumSize(minimumSizeValue));
                		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)minimumSizeLabel.getLayoutParams();
                		params.addRule(RelativeLayout.RIGHT_OF, R.id.minimumSizeCheck);
                	}
                	else
                	{
                		minimumSizeCheck.setVisibility(View.GONE);
                		minimumSizeRightImage.setVisibility(View.VISIBLE);
                		minimumSizeTextView.setText("");
                		minimumSizeValue = "-1";
                	}
                	
                    removeSubMenuSize();
                    alreadyAddedMinimumSizeMenu = false;
                }
            }
        });

        // The "more filters" row toggles a panel of checkboxes and extra picker rows beneath it.
        moreFilters = (LinearLayout)layout.findViewById(R.id.moreFilters);
        RelativeLayout moreFiltersInternal = (RelativeLayout)moreFilters.findViewById(R.id.moreFiltersInternal);

        moreFiltersInternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alreadyAddedMoreFiltersMenu)
                {
                    // Closing only detaches the panel. Its checkboxes and values are kept, so
                    // reopening shows them as they were.
                    removeMoreFiltersMenu();
                    alreadyAddedMoreFiltersMenu = false;
                }
                else
                {
                    // createMoreFiltersMenu builds the panel only if none exists, so the checkbox
                    // listeners are attached once per panel.
                    createMoreFiltersMenu(inflater);
                    addMoreFiltersMenu();
                    alreadyAddedMoreFiltersMenu = true;
                }
            }
        });


        // The search button sends all current fields as they are. An open picker whose value has
        // not been committed is not included.
        Button search = (Button)layout.findViewById(R.id.searchButton);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getResultFromServer();
            }
        });
        
        // Resets the filters of this screen; the operation, property and location choices are
        // kept.
        Button clearFilterButton= (Button)layout.findViewById(R.id.clearFiltersButton);
        clearFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFilters();			}
		});

        return scrollView;
    }

    /**
     * Prefers the lists held by DataManager and falls back to resource arrays when DataManager
     * returns null. Runs on every view creation.
     */
    private void initializeArrays()
    {
        List<String> maxPrices = DataManager.getInstance().getMaximumPrices();
        if(maxPrices != null)
        {
            maxPriceOptions = maxPrices.toArray(new String[maxPrices.size()]);
        }
        else
        {
            maxPriceOptions = getResources().getStringArray(R.array.maximumPrice);
        }
        List<String> minSizes = DataManager.getInstance().getMinimumSize();
        if(minSizes != null)
        {
            minimumSizeOptions = minSizes.toArray(new String[minSizes.size()]);
        }
        else
        {
            minimumSizeOptions = getResources().getStringArray(R.array.minimumSize);
        }
    }

    /**
     * Builds the price panel only on first use, so later opens reuse the same picker and its last
     * index.
     */
    private void createCurrencyPicker(LayoutInflater inflater)
    {
        if (subMenuPrice == null)
        {
            subMenuPrice = (RelativeLayout)inflater.inflate(R.layout.number_picker_layout, null);
            // The range 0 to length minus one makes every picker index a valid position in
            // maxPriceOptions.
            maxPricePicker = createNumberPicker(subMenuPrice, 0, maxPriceOptions.length - 1, maxPriceOptions);
        }
    }

    /**
     * Same lazy build as the price panel, for the size options.
     */
    private void createSizePicker(LayoutInflater inflater)
    {

        if (subMenuSize == null)
        {
            subMenuSize = (RelativeLayout)inflater.inflate(R.layout.number_picker_layout, null);
            minimumSizePicker = createNumberPicker(subMenuSize, 0, minimumSizeOptions.length - 1, minimumSizeOptions);
        }
    }

    /**
     * Applies the application's font to the picker, then sets its range and labels. Clicks read
     * the value of the returned picker as an index into the array passed here.
     */
    private NumberPicker createNumberPicker(View layout, int minValue, int maxValue, String[] displayedValues)
            throws IllegalArgumentException {
        NumberPicker picker = (NumberPicker) layout.findViewById(R.id.numberPicker);
        Typeface typeFace = ((AMBApplication) getActivity().getApplication()).getFont();
        // The font is set on the EditText child and on the private Paint NumberPicker uses for the
        // wheel, read by reflection through its field name. Reflection failures are logged and the
        // picker keeps its default font.
        int count = picker.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if(child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = picker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(picker)).setTypeface(typeFace);
                    ((EditText)child).setTypeface(typeFace);
                    // Redraws the wheel so that the new Paint typeface shows at once.
                    picker.invalidate();
                } catch (NoSuchFieldException e) {
                    AMBDebug.log("setNumberPickerTextColor", e);
                } catch (IllegalAccessException e) {
                    AMBDebug.log("setNumberPickerTextColor", e);
                } catch (IllegalArgumentException e) {
                    AMBDebug.log("setNumberPickerTextColor", e);
                }
            }
        }
        // The range is set before the displayed values because NumberPicker requires the array to
        // cover max minus min plus one entries. Here the array length equals that count exactly.
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setDisplayedValues(displayedValues);
        // No wrap, so scrolling stops at the first and last entries. Blocking descendant focus
        // keeps the inner EditText from taking focus and opening the keyboard.
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /**
     * ViewGroup.addView throws when the panel already has a parent, so the open flag must be false
     * whenever this is called.
     */
    private void addSubMenuPrice()
    {
        maxPriceLayout.addView(subMenuPrice);
    }

    /**
     * Detaches from the panel's actual parent, since the row view may belong to an earlier view of
     * this retained fragment.
     */
    private void removeSubMenuPrice()
    {
        detach(subMenuPrice);
    }

    private void addSubMenuSize()
    {
        minimumSizeLayout.addView(subMenuSize);
    }

    private void removeSubMenuSize()
    {
        detach(subMenuSize);
    }

    /**
     * A null panel means it was never built or was dropped by clearFilters. The check boxes of a
     * new panel start unchecked, and their value fields are reset only by clearFilters.
     */
    private void createMoreFiltersMenu(LayoutInflater inflater)
    {
        if (moreFiltersMenu == null)
        {
            moreFiltersMenu = (LinearLayout)inflater.inflate(R.layout.more_filters, null);

            // Each checkbox writes "true" or "false" into its field on every change, and the field
            // stays "-1" until the box is first toggled.
            CheckBox loadingDock = (CheckBox)moreFiltersMenu.findViewById(R.id.loadingDock);
            loadingDock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        loadingDockValue = "true";
                    } else {
                        loadingDockValue = "false";
                    }
                }
            });

            CheckBox crane = (CheckBox)moreFiltersMenu.findViewById(R.id.crane);
            crane.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        craneValue = "true";
                    } else {
                        craneValue = "false";
                    }
                }
            });

            CheckBox office = (CheckBox)moreFiltersMenu.findViewById(R.id.office);
            office.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        officeValue = "true";
                    } else {
                        officeValue= "false";
                    }
                }
            });

            CheckBox warehouse = (CheckBox)moreFiltersMenu.findViewById(R.id.warehouse);
            warehouse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        warehouseValue = "true";
                    } else {
                        warehouseValue = "false";
                    }
                }
            });

            CheckBox port = (CheckBox)moreFiltersMenu.findViewById(R.id.port);
            port.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                	// isPortAirportSelected counts how many of the port and airport boxes are
                	// checked (0 to 2). distanceToAirportValue takes the code of the box checked
                	// last, "1" for port and "2" for airport. Unchecking a box gives the code of the
                	// other box if it is still checked, else "-1".
                	if (isChecked)
                	{
                		// Every change ends in enableDistanceFilter, so the distance row follows
                		// the count at once.
                		isPortAirportSelected++;
                		distanceToAirportValue = "1";
                	}
                	else
                	{
                		isPortAirportSelected--;
                		distanceToAirportValue = isPortAirportSelected > 0 ? "2" : "-1";
                	}

                	enableDistanceFilter();
                }
            });

            CheckBox airport = (CheckBox)moreFiltersMenu.findViewById(R.id.airport);
            airport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                	if (isChecked)
                	{
                		// Mirrors the port listener, with "2" as the code for airport.
                		isPortAirportSelected++;
                		distanceToAirportValue = "2";
                	}
                	else
                	{
                		isPortAirportSelected--;
                		distanceToAirportValue = isPortAirportSelected > 0 ? "1" : "-1";
                	}
                	
                	enableDistanceFilter();
            }
        });

            // The minimum height row is active only when the realstate property type was chosen.
            // Otherwise it is greyed out, and its inner layout gets no click listener.
            minimumHeightLayout = (LinearLayout)moreFiltersMenu.findViewById(R.id.minimumHeightLayout);
            final TextView minimumHeightLabel = (TextView)minimumHeightLayout.findViewById(R.id.minimumHeightLabel);
            if (realstateSelected != -1)
            {
                final ImageView minimumHeightCheck = (ImageView)minimumHeightLayout.findViewById(R.id.minimumHeightCheck);
                minimumHeightCheck.setVisibility(View.INVISIBLE);
                final ImageView minimumHeightRightImage = (ImageView)minimumHeightLayout.findViewById(R.id.minimumHeightRight);
                final TextView minimumHeightTextView = (TextView)minimumHeightLayout.findViewById(R.id.minimumHeightText);
                RelativeLayout minimumHeightLayoutInternal = (RelativeLayout)minimumHeightLayout.findViewById(R.id.minimumHeightLayoutInternal);

                minimumHeightLayoutInternal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the price and size rows, opening keeps the shown value and check
                        // icon until the commit click.
                        if (!alreadyAddedMinimumHeightMenu)
                        {
                        	createMinimumHeightPicker(inflater);
                            addSubMenuMinimumHeight();
                            alreadyAddedMinimumHeightMenu = true;
                        }
                        else
                        {
                        	// Index 0 resets the height to "-1"; other labels are shown and then
                        	// converted through getOriginalMinimumHeight.
                        	if (minimumHeightPicker.getValue() != 0)
                        	{
                        		minimumHeightValue = minimumHeightOptions[minimumHeightPicker.getValue()];
                        		minimumHeightCheck.setVisibility(View.VISIBLE);
                        		minimumHeightRightImage.setVisibility(View.INVISIBLE);
                        		minimumHeightTextView.setText(minimumHeightValue);
                        		minimumHeightValue = Integer.toString(DataManager.getInstance().getOriginalMinimumHeight(minimumHeightValue));
                        		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)minimumHeightLabel.getLayoutParams();
                        		params.addRule(RelativeLayout.RIGHT_OF, R.id.minimumHeightCheck);
                        	}
                        	else
                        	{
                        		minimumHeightCheck.setVisibility(View.GONE);
                        		minimumHeightRightImage.setVisibility(View.VISIBLE);
                        		minimumHeightTextView.setText("");
                        		minimumHeightValue = "-1";
                        	}
                        	
                            removeSubMenuMinimumHeight();
                            alreadyAddedMinimumHeightMenu = false;
                        }
                    }
                });
            }
            else
            {
            	minimumHeightLabel.setTextColor(getResources().getColor(R.color.grey));
            	minimumHeightLayout.setEnabled(false);
            }

            // Distance row. Its listener is attached here, but the row starts disabled until
            // enableDistanceFilter sees a checked port or airport box.
            distanceInKilometersLayout = (LinearLayout)moreFiltersMenu.findViewById(R.id.distanceInKilometersLayout);
            final TextView distanceInKilometersLabel = (TextView)distanceInKilometersLayout.findViewById(R.id.distanceInKilometersLabel);
            final ImageView distanceInKilometersCheck = (ImageView)distanceInKilometersLayout.findViewById(R.id.distanceInKilometersCheck);
            distanceInKilometersCheck.setVisibility(View.INVISIBLE);
            final TextView distanceInKilometersTextView = (TextView)distanceInKilometersLayout.findViewById(R.id.distanceInKilometersText);
            final ImageView distanceInKilometersRightImage = (ImageView)distanceInKilometersLayout.findViewById(R.id.distanceInKilometersRight);
            RelativeLayout distanceInKilometersLayoutInternal = (RelativeLayout)distanceInKilometersLayout.findViewById(R.id.distanceInKilometersLayoutInternal);

            distanceInKilometersLayoutInternal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!alreadyAddedDistanceInKilometersMenu)
                    {
                        createDistancePicker(inflater);
                        addSubMenuDistancePicker();
                        alreadyAddedDistanceInKilometersMenu = true;
                    }
                    else
                    {
                    	// A committed distance is stored as DataManager's number for the label,
                    	// for example the number returned by getOriginalDistance for the tenth
                    	// entry when index 10 is chosen.
                    	if (distanceInKilometersPicker.getValue() != 0)
                    	{
                    		distanceInKilometerValue = distanceInKilometersOptions[distanceInKilometersPicker.getValue()];
                    		distanceInKilometersCheck.setVisibility(View.VISIBLE);
                    		distanceInKilometersRightImage.setVisibility(View.INVISIBLE);
                    		distanceInKilometersTextView.setText(distanceInKilometerValue);
                    		distanceInKilometerValue = Integer.toString(DataManager.getInstance().getOriginalDistance(distanceInKilometerValue));
                    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)distanceInKilometersLabel.getLayoutParams();
                    		params.addRule(RelativeLayout.RIGHT_OF, R.id.distanceInKilometersCheck);
                    	}
                    	else
                    	{
                    		distanceInKilometersCheck.setVisibility(View.GONE);
                    		distanceInKilometersRightImage.setVisibility(View.VISIBLE);
                    		distanceInKilometersTextView.setText("");
                    		distanceInKilometerValue = "-1";
                    	}
                    	
                        removeSubMenuDistancePicker();
                        alreadyAddedDistanceInKilometersMenu = false;
                    }
                }
            });
            
            // A disabled view does not call its click listener, which keeps the distance picker
            // closed while no port or airport box is checked.
            distanceInKilometersLabel.setTextColor(getResources().getColor(R.color.grey));
            distanceInKilometersLayout.setEnabled(false);
            distanceInKilometersLayoutInternal.setEnabled(false);

            // Power contract row, which uses the same open and commit cycle, converting through
            // getOriginalMaximumElecticPower.
            maxPowerContractLayout = (LinearLayout)moreFiltersMenu.findViewById(R.id.maxPowerContractLayout);
            final ImageView maxPowerContractCheck = (ImageView)maxPowerContractLayout.findViewById(R.id.maxPowerContractCheck);
            maxPowerContractCheck.setVisibility(View.INVISIBLE);
            final TextView maxPowerContractTextView = (TextView)maxPowerContractLayout.findViewById(R.id.maxPowerContractText);
            final ImageView maxPowerContractRightImage = (ImageView)maxPowerContractLayout.findViewById(R.id.maxPowerContractRight);
            final TextView maxPowerContractLabel = (TextView)maxPowerContractLayout.findViewById(R.id.maxPowerContractLabel);
            RelativeLayout maxPowerContractLayoutInternal = (RelativeLayout)maxPowerContractLayout.findViewById(R.id.maxPowerContractLayoutInternal);

            maxPowerContractLayoutInternal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!alreadyAddedMaxPowerContractMenu)
                    {
                        createPowerContractPicker(inflater);
                        addSubMenuPowerContract();
                        alreadyAddedMaxPowerContractMenu = true;
                    }
                    else
                    {
                    	// Index 0 clears the power limit to "-1".
                    	if (maximumPowerPicker.getValue() != 0)
                    	{
                    		maximumPowerContractValue = maximumPowerOptions[maximumPowerPicker.getValue()];
                    		maxPowerContractCheck.setVisibility(View.VISIBLE);
                    		maxPowerContractRightImage.setVisibility(View.INVISIBLE);
                    		maxPowerContractTextView.setText(maximumPowerContractValue);
                    		maximumPowerContractValue = Integer.toString(DataManager.getInstance().getOriginalMaximumElecticPower(maximumPowerContractValue));
                    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)maxPowerContractLabel.getLayoutParams();
                    		params.addRule(RelativeLayout.RIGHT_OF, R.id.maxPowerContractCheck);
                    	}
                    	else
                    	{
                    		maxPowerContractCheck.setVisibility(View.GONE);
                    		maxPowerContractRightImage.setVisibility(View.VISIBLE);
                    		maxPowerContractTextView.setText("");
                    		maximumPowerContractValue = "-1";
                    	}
                    	
                        removeSubMenuPowerContract();
                        alreadyAddedMaxPowerContractMenu = false;
                    }
                }
            });
        }
    }

    // if any port or airport is selected the distance menu should be enabled otherwise it is disabled
    private void enableDistanceFilter()
    {
    	// Views are looked up again on each call, because the ones found in createMoreFiltersMenu
    	// are local to that method. The lookup relies on the panel having been built.
    	final TextView distanceInKilometersLabel = (TextView)distanceInKilometersLayout.findViewById(R.id.distanceInKilometersLabel);
        final ImageView distanceInKilometersCheck = (ImageView)distanceInKilometersLayout.findViewById(R.id.distanceInKilometersCheck);
        final TextView distanceInKilometersTextView = (TextView)distanceInKilometersLayout.findViewById(R.id.distanceInKilometersText);
        final ImageView distanceInKilometersRightImage = (ImageView)distanceInKilometersLayout.findViewById(R.id.distanceInKilometersRight);
        RelativeLayout distanceInKilometersLayoutInternal = (RelativeLayout)distanceInKilometersLayout.findViewById(R.id.distanceInKilometersLayoutInternal);
    	
    	// Enabling only restores the label colour and clicks. Disabling also closes the picker,
    	// clears the shown and stored distance and resets the open flag, so a later check starts
    	// from an empty distance.
    	if (isPortAirportSelected > 0)
        {
        	distanceInKilometersLabel.setTextColor(getResources().getColor(R.color.black));
        	distanceInKilometersLayoutInternal.setEnabled(true);
        }
    	else
    	{
    		distanceInKilometersLabel.setTextColor(getResources().getColor(R.color.grey));
    		distanceInKilometersTextView.setText("");
    		distanceInKilometersCheck.setVisibility(View.INVISIBLE);
    		distanceInKilometersRightImage.setVisibility(View.VISIBLE);
    		distanceInKilometersLayoutInternal.setEnabled(false);
    		removeSubMenuDistancePicker();
    		distanceInKilometerValue = "-1";
    		alreadyAddedDistanceInKilometersMenu = false;
    	}
    }

    /**
     * The height options are loaded here, on the first open, rather than in initializeArrays, so
     * they come from DataManager only at that moment.
     */
    private void createMinimumHeightPicker(LayoutInflater inflater) {
        if (subMenuMinimumHeight == null) {
            subMenuMinimumHeight = (RelativeLayout) inflater.inflate(R.layout.number_picker_layout, null);
            List<String> minimumHeight = DataManager.getInstance().getMinimumHeight();
            if(minimumHeight != null) {
                minimumHeightOptions = minimumHeight.toArray(new String[minimumHeight.size()]);
            }
            else {
                minimumHeightOptions = getResources().getStringArray(R.array.minimumHeight);
            }
            minimumHeightPicker = createNumberPicker(subMenuMinimumHeight,
                    0, minimumHeightOptions.length - 1, minimumHeightOptions);
        }
    }

    /**
     * Must follow createMinimumHeightPicker, which supplies the panel, and must run while the
     * panel has no parent.
     */
    private void addSubMenuMinimumHeight()
    {
        minimumHeightLayout.addView(subMenuMinimumHeight);
    }

    private void removeSubMenuMinimumHeight()
    {
        detach(subMenuMinimumHeight);
    }

    /**
     * Lazy build of the distance panel. The options come from DataManager, or from a resource
     * array when it returns null.
     */
    private void createDistancePicker(LayoutInflater inflater) {
        if (subMenuDistanceInKilometers == null) {
            subMenuDistanceInKilometers = (RelativeLayout) inflater.inflate(R.layout.number_picker_layout, null);
            List<String> distance = DataManager.getInstance().getDistance();
            if(distance != null) {
                distanceInKilometersOptions = distance.toArray(new String[distance.size()]);
            }
            else {
                distanceInKilometersOptions = getResources().getStringArray(R.array.distance);
            }
            distanceInKilometersPicker = createNumberPicker(subMenuDistanceInKilometers,
                    0, distanceInKilometersOptions.length - 1, distanceInKilometersOptions);
        }
    }

    private void addSubMenuDistancePicker()
    {
        // Appends the panel below the distance row; the open flag guards against adding it twice.
        distanceInKilometersLayout.addView(subMenuDistanceInKilometers);
    }

    private void removeSubMenuDistancePicker()
    {
        detach(subMenuDistanceInKilometers);
    }

    /**
     * Lazy build of the power panel from DataManager, or from a resource array when DataManager
     * returns null.
     */
    private void createPowerContractPicker(LayoutInflater inflater) {
        if (subMenuPowerContract == null) {
            subMenuPowerContract = (RelativeLayout) inflater.inflate(R.layout.number_picker_layout, null);
            List<String> maxElectricPower = DataManager.getInstance().getMaximumElecticPower();
            if(maxElectricPower != null) {
                maximumPowerOptions = maxElectricPower.toArray(new String[maxElectricPower.size()]);
            }
            else {
                maximumPowerOptions = getResources().getStringArray(R.array.maximumPower);
            }
            maximumPowerPicker = createNumberPicker(subMenuPowerContract,
                    0, maximumPowerOptions.length - 1, maximumPowerOptions);
        }
    }

    private void addSubMenuPowerContract()
    {
        // Appends the panel below the power row; the open flag guards against adding it twice.
        maxPowerContractLayout.addView(subMenuPowerContract);
    }

    private void removeSubMenuPowerContract()
    {
        detach(subMenuPowerContract);
    }

    /**
     * Takes the view out of the layout that holds it, which after a recreation of this retained
     * fragment, or after clearFilters dropped the panel, is no longer the current one.
     */
    private static void detach(View view)
    {
        // A panel that was never opened is still null, and a closed one has no parent; both need
        // nothing done.
        if (view != null && view.getParent() != null)
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Attaches the checkbox panel under its row with a left margin from resources and a right
     * margin of 7 pixels.
     */
    private void addMoreFiltersMenu()
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.more_filter_left_margin),0,7,0);

        // The panel can still sit in the row of an earlier view of this retained fragment, so it
        // is detached first; otherwise addView would throw.
        if (moreFiltersMenu.getParent() != null)
        {
            removeMoreFiltersMenu();
        }

        moreFilters.addView(moreFiltersMenu, layoutParams);
    }

    private void removeMoreFiltersMenu()
    {
        detach(moreFiltersMenu);
    }
    
    /**
     * Resets all sent values to "-1" and restores the price and size rows. Dropping
     * moreFiltersMenu forces the next open to rebuild the checkboxes unchecked, so the pickers of
     * the panel leave it closed and its port and airport count starts again. The picker views
     * themselves are kept and keep their last index.
     */
    private void clearFilters()
    {
    	// Drops the whole checkbox panel, so the boxes come back unchecked with no listener call
    	// when it is next built.
    	moreFilters.removeView(moreFiltersMenu);
    	moreFiltersMenu = null;
    	alreadyAddedMoreFiltersMenu = false;
    	// The kept picker panels still have rows of the dropped panel as parents, so they are
    	// detached here. The rebuilt rows can then add them without addView throwing.
    	removeSubMenuMinimumHeight();
    	removeSubMenuDistancePicker();
    	removeSubMenuPowerContract();
    	alreadyAddedMinimumHeightMenu = false;
    	alreadyAddedDistanceInKilometersMenu = false;
    	alreadyAddedMaxPowerContractMenu = false;
    	// The rebuilt boxes start unchecked, so the count is reset to match them.
    	isPortAirportSelected = 0;
    	
    	// Restores the price row to its unset look: check icon hidden, text empty, arrow shown.
    	ImageView maxPriceCheck = (ImageView)maxPriceLayout.findViewById(R.id.maxPriceCheck);
    	maxPriceCheck.setVisibility(View.GONE);
        TextView maxPriceTextView = (TextView)maxPriceLayout.findViewById(R.id.maxPriceText);
        maxPriceTextView.setText("");
        ImageView maxPriceRightImage = (ImageView)maxPriceLayout.findViewById(R.id.maxPriceRight);
    	maxPriceRightImage.setVisibility(View.VISIBLE);
    	
    	// Same reset of the visible state for the size row.
    	ImageView minimumSizeCheck = (ImageView)minimumSizeLayout.findViewById(R.id.minimumSizeCheck);
    	minimumSizeCheck.setVisibility(View.GONE);
    	TextView minimumSizeTextView = (TextView)minimumSizeLayout.findViewById(R.id.minimumSizeText);
    	minimumSizeTextView.setText("");
    	ImageView minimumSizeRightImage = (ImageView)minimumSizeLayout.findViewById(R.id.minimumSizeRight);
    	minimumSizeRightImage.setVisibility(View.VISIBLE);
    	
    	// All values that can be sent go back to "-1", so getResultFromServer leaves them out of
    	// the next request.
    	distanceInKilometerValue = "-1";
        distanceToAirportValue = "-1";
        maximumPowerContractValue= "-1";
        officeValue = "-1";
        loadingDockValue = "-1";
        craneValue = "-1";
        warehouseValue = "-1";
        minimumHeightValue= "-1";
        minimumSizeValue= "-1";
        maxPriceValue= "-1";
    }

    /**
     * Builds the form parameters and the Bundle passed to the map screen side by side, from the
     * fields as they stand at this moment.
     */
    private void getResultFromServer()
    {
        ServerTask task = new ServerTask();
        String requestURL = "http://listings-backend.example/geojson/getjsonsearch";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        selectedSearchCriteria = new Bundle();
        
        // City mode sends only the ids that are known. The other location mode sends latitude,
        // longitude and a fixed radius of 5, and no location mode sends nothing.
        if (aroundMe != -1)
        {
        	if (aroundMe == 2)
        	{
        		if (locationTypeId != -1)
        		{
        			params.add(new BasicNameValuePair("municipioId", Integer.toString(locationTypeId)));
        			selectedSearchCriteria.putInt("municipioId", locationTypeId);
        		}
        		
        		if (poligonId != -1)
        		{
        			params.add(new BasicNameValuePair("poligonoId", Integer.toString(poligonId)));
        			selectedSearchCriteria.putInt("poligonoId", poligonId);
        		}
        	}
        	else
        	{
        		params.add(new BasicNameValuePair("latitud", Double.toString(latitude)));
                params.add(new BasicNameValuePair("longitud", Double.toString(longitude)));
                params.add(new BasicNameValuePair("radio", "5"));
                
                selectedSearchCriteria.putDouble("latitud", latitude);
                selectedSearchCriteria.putDouble("longitud", longitude);
                selectedSearchCriteria.putInt("radio", 5);
        	}
        }
        
        // The four operation and property flags are always sent, as "true" or "false".
        if (buySelected != -1)
        {
        	params.add(new BasicNameValuePair("venda", "true"));
        	selectedSearchCriteria.putBoolean("venda", true);
        }
        else
        {
        	params.add(new BasicNameValuePair("venda", "false"));
        	selectedSearchCriteria.putBoolean("venda", false);
        }
        
        if (rentSelected != -1)
        {
        	params.add(new BasicNameValuePair("lloguer", "true"));
        	selectedSearchCriteria.putBoolean("lloguer", true);
        }
        else
        {
        	params.add(new BasicNameValuePair("lloguer", "false"));
        	selectedSearchCriteria.putBoolean("lloguer", false);
        }
        
        if (realstateSelected != -1)
        {
        	params.add(new BasicNameValuePair("nau", "true"));
        	selectedSearchCriteria.putBoolean("nau", true);
        }
        else
        {
        	params.add(new BasicNameValuePair("nau", "false"));
        	selectedSearchCriteria.putBoolean("nau", false);
        }
        
        if (floorSelected != -1)
        {
        	params.add(new BasicNameValuePair("solar", "true"));
        	selectedSearchCriteria.putBoolean("solar", true);
        }
        else
        {
        	params.add(new BasicNameValuePair("solar", "false"));
        	selectedSearchCriteria.putBoolean("solar", false);
        }
        
        if (!minimumSizeValue.equals("-1"))
        {
        	params.add(new BasicNameValuePair("minSup", minimumSizeValue));
        	selectedSearchCriteria.putString("minSup", minimumSizeValue);
        }

        // A maximum price is always paired with a "minVenda" of "0".
        if (!maxPriceValue.equals("-1"))
        {
        	params.add(new BasicNameValuePair("maxVenda", maxPriceValue));
        	params.add(new BasicNameValuePair("minVenda", "0"));
        	selectedSearchCriteria.putString("maxVenda", maxPriceValue);
        	selectedSearchCriteria.putString("minVenda", "0");
        }

        if (!minimumHeightValue.equals("-1"))
        {
        	params.add(new BasicNameValuePair("altura", minimumHeightValue));
        	selectedSearchCriteria.putString("altura", minimumHeightValue);
        }

        // Only a "true" value is sent; "false" and the unset "-1" both leave the key out. The same
        // rule holds for warehouse and crane.
        if (!officeValue.equals("-1") && officeValue.equalsIgnoreCase("true"))
        {
        	params.add(new BasicNameValuePair("oficines", officeValue));
        }

        if (!warehouseValue.equals("-1") && warehouseValue.equalsIgnoreCase("true"))
        {
        	params.add(new BasicNameValuePair("magatzem", warehouseValue));
        	selectedSearchCriteria.putString("magatzem", warehouseValue);
        }

        if (!craneValue.equals("-1") && craneValue.equalsIgnoreCase("true"))
        {
        	params.add(new BasicNameValuePair("montacarga", craneValue));
        	selectedSearchCriteria.putString("montacarga", craneValue);
        }

        // Unlike the three boxes above, the loading dock is sent as "false" too, once it has been
        // toggled at least once.
        if (!loadingDockValue.equals("-1"))
        {
        	params.add(new BasicNameValuePair("mollcarga", loadingDockValue));
        	selectedSearchCriteria.putString("mollcarga", loadingDockValue);
        }

        if (!maximumPowerContractValue.equals("-1"))
        {
        	params.add(new BasicNameValuePair("potencia", maximumPowerContractValue));
        	selectedSearchCriteria.putString("potencia", maximumPowerContractValue);
        }
        
        // Sends the code of the port or airport box set by the checkbox listeners.
        if (!distanceToAirportValue.equals("-1"))
        {
        	params.add(new BasicNameValuePair("distancia_a", distanceToAirportValue));
        	selectedSearchCriteria.putString("distancia_a", distanceToAirportValue);
        }
        
        // Sent only while a port or airport box is checked, since enableDistanceFilter resets it
        // otherwise.
        if (!distanceInKilometerValue.equals("-1"))
        {
        	params.add(new BasicNameValuePair("valor_distancia", distanceInKilometerValue));
        	selectedSearchCriteria.putString("valor_distancia", distanceInKilometerValue);
        }

        // The tag "MESSAGE_MAPRESULT" is passed with the request and is matched in
        // onNetworkSuccess and onNetworkFailure to recognise this reply.
        task.setup((AMBApplication)getActivity().getApplication(), ServerTask.ServerTaskType.POST, this, requestURL, params, "MESSAGE_MAPRESULT");
        task.execute();
    }

    /**
     * Only hands the result to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Acts only on a code equal to Constants.SUCCESS and on the tag set in getResultFromServer.
     * Other replies are ignored without any message.
     */
    @Override
    public void onNetworkSuccess(int code, String message, JSONObject body) {
    	if (code == Constants.SUCCESS)
    	{
    		if (message.equals("MESSAGE_MAPRESULT"))
    		{
    			List<MapCityData> data = parseData(body);
    			// An empty list, which includes a body without "features", shows a short "no
    			// result" toast instead of opening the map.
    			if (!data.isEmpty())
    			{
	    			// Detaches the checkbox panel before this fragment is replaced.
	    			this.removeMoreFiltersMenu();
	    			MapResultFragment map = new MapResultFragment();
	    			Bundle args = new Bundle();
	    			// parseData builds an ArrayList, so the cast holds. The criteria Bundle built
	    			// for this request goes along with the results.
	    			args.putParcelableArrayList("data", (ArrayList<MapCityData>) data);
	    			args.putBundle("selectedSearchCriteria", selectedSearchCriteria);
	    			map.setArguments(args);
	    			// init is called after setArguments because it reads the arguments just set.
	    			map.init();
	    	        ((MainActivity)this.getActivity()).switchContent(map, MainActivity.FRAGMENTS.MapResult);         
    			}
    			else
    			{
    				Toast.makeText(getActivity(), getResources().getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
    			}
	    		
	    		
    			// Logged after both branches, whether or not results were found.
    			AMBDebug.log("Server call success : body: %s", body.toString());
    		}
    	}
    }

    /**
     * Only the search tag is handled. The body can be null, so the log falls back to a fixed text.
     */
    @Override
    public void onNetworkFailure(int code, String message, JSONObject body, String messageCache) {
        if (message.equals("MESSAGE_MAPRESULT"))
        {
            AMBDebug.log("Server call fail : body: %s", body == null ? "body: null" : body.toString());
             Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns each entry of "features" into a MapCityData. An entry missing any expected key, or
     * holding one of the wrong type, is skipped while the rest are kept. A missing "features"
     * array gives an empty list.
     */
    private List<MapCityData> parseData(JSONObject body)
    {
    	List<MapCityData> mapData = new ArrayList<MapCityData>();
    	MapCityData data;
    	JSONObject feature, geometry, properties;
    	JSONArray coordinates;
    	double longitute, latitude;
    	
    	try
    	{
    		JSONArray features = body.getJSONArray("features");
    		for (int i=0; i<features.length(); i++)
    		{
    			// Reset before each entry, so that an entry that fails leaves null and is not
    			// added.
    			data = null;
    			try
    			{
    				feature = features.getJSONObject(i);
    				
    				geometry = feature.getJSONObject("geometry");
    				coordinates = geometry.getJSONArray("coordinates");
    				// Coordinates are read in longitude, latitude order, as in GeoJSON points.
    				longitute = coordinates.getDouble(0);
    				latitude = coordinates.getDouble(1);
    				
    				properties = feature.getJSONObject("properties");
    				int precio_lloguer = properties.getInt("precio_lloguer");
    				// The area may use a decimal comma. "1234,56" becomes 1234.56 and is truncated
    				// by the int cast to 1234.
    				int superficie = (int)Double.parseDouble(properties.getString("superficie").replace(',','.'));
    				// Only the exact string "1" counts as geolocated.
    				boolean geolocalizada = properties.getString("geolocalizada").equals("1");
    				int municipioid = properties.getInt("municipioid");
    				int poligionoid = properties.getInt("poligionoid");
    				int precio_venta = properties.getInt("precio_venta");
    				String url = properties.getString("url");
    				int id = properties.getInt("id");
    				String titulo = properties.getString("titulo");
    				String color = properties.getString("color");
    				int cantidad = properties.getInt("cantidad");
    				String tipo =  properties.getString("tipo");
    				String md5 = properties.getString("md5");
    				String municipionom = properties.getString("municipionom");
    				String oferta = properties.getString("oferta");
    				String poligononom = properties.getString("poligononom");
    				String tipus = properties.getString("tipus");
    				int zindex = properties.getInt("zindex");
    				
    				data = new MapCityData(longitute, latitude, precio_lloguer, superficie, geolocalizada, municipioid, poligionoid, precio_venta, url, id, titulo, color, cantidad, tipo, md5, municipionom, oferta, poligononom, tipus, zindex);
    			} catch (JSONException e)
    			{
    				e.printStackTrace();
    			}
    			
    			if (data != null)
    			{
    				mapData.add(data);
    			}
    		}
    		
    	} catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return mapData;
    }
    
    /**
     * Opens an indeterminate dialog with an empty title and keeps it in the field for
     * onPostExecute to close.
     */
    @Override
	public void onPreExecute() {
    	// loading ...
    	dialog = ProgressDialog.show(getActivity(), "", 
                "Loading...", true);
	}

	/**
	 * Expects onPreExecute to have run first, since dialog is null until then.
	 */
	@Override
	public void onPostExecute() {
		dialog.dismiss();
	}

}
