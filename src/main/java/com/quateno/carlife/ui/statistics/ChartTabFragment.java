/*
 * A ViewPager tab that inflates a plain container and reports its attach, view-created and detach
 * events to a host implementing ChartTabListener, which can then put charts into the tab's root
 * view. Hosts without the interface get no callbacks. The protected style methods give bar and pie
 * charts a shared look, and setEmptyStateVisible shows or hides a greyed placeholder inside the
 * root view.
 */
package com.quateno.carlife.ui.statistics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quateno.carlife.R;
import com.quateno.carlife.util.ColorUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;

public class ChartTabFragment extends Fragment {

	/**
	 * Applied as the root view's content description only if non-null when the view is created.
	 */
	private String description = null;
	/**
	 * Null until onCreateView; setEmptyStateVisible dereferences it without a check, so it must be
	 * called after the view exists.
	 */
	private View rootView = null;
	
	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
		
		// Uses the supplied context because attachment is where the host first becomes known.
		if(context instanceof ChartTabListener)
		{
			ChartTabListener listener = (ChartTabListener) context;
			
			listener.onTabAttached(this);
		}
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.simple_tab_container, container, false);

		if (description != null) 
		{
			rootView.setContentDescription(description);
		}

		return rootView;
	}
    
    @Override
    public void onDetach() 
    {
    	super.onDetach();
    	
    	if(this.getActivity() instanceof ChartTabListener)
		{
			ChartTabListener listener = (ChartTabListener) this.getActivity();
			
			listener.onTabDetached(this);
		}
    }
    
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
    	super.onViewCreated(view, savedInstanceState);
    	
    	// Fires after onCreateView returns, so the listener sees a non-null getRootView.
    	if(this.getActivity() instanceof ChartTabListener)
		{
			ChartTabListener listener = (ChartTabListener) this.getActivity();
			
			listener.onTabViewCreated(this);
		}
    }

	public View getRootView() 
	{
		return rootView;
	}
    
    protected void styleBarChart(BarChart chart)
    {
		// MPAndroidChart stops drawing value labels once more than 60 entries are visible.
		chart.setMaxVisibleValueCount(60);

		 // scaling can now only be done on x- and y-axis separately
		chart.setPinchZoom(false);

		chart.setDrawGridBackground(false);
		chart.setDrawBarShadow(false);

		// Value labels are drawn inside the bars.
		chart.setDrawValueAboveBar(false);

		// Left Axis Data Formatter
		AxisValueFormatter yAxisFormatter =
		new AxisValueFormatter(this);

		// Left-axis labels get one decimal place through AxisValueFormatter.
		chart.getAxisLeft().setValueFormatter(yAxisFormatter);

		// Right Axis: Disable
		chart.getAxisRight().setEnabled(false);

		// X Axis
		chart.getXAxis().setPosition(XAxisPosition.BOTTOM);

		// Legend
		com.github.mikephil.charting.components.Legend lLegend = chart.getLegend();
		lLegend.setPosition(LegendPosition.BELOW_CHART_CENTER);
		lLegend.setFormSize(8f);
		lLegend.setFormToTextSpace(4f);
		lLegend.setXEntrySpace(6f);

		chart.getAxisLeft().setDrawGridLines(false);
		chart.getXAxis().setDrawGridLines(false);
		
		// Desc
		chart.setDescription("");
    }
    
    protected void stylePieChart(PieChart chart)
    {
    	// Slices are labelled as percentages of the total instead of raw values.
    	chart.setUsePercentValues(true);
		chart.setDescription("");
		chart.setDragDecelerationFrictionCoef(0.95f);
		
		chart.setDrawHoleEnabled(true);
		chart.setHoleColorTransparent(true);

		chart.setTransparentCircleColor(Color.WHITE);
		chart.setTransparentCircleAlpha(110);

		// The hole takes 58% of the radius and the translucent ring reaches 61%, leaving a thin
		// white band at alpha 110 of 255.
		chart.setHoleRadius(58f);
		chart.setTransparentCircleRadius(61f);

		chart.setDrawCenterText(true);

		chart.setRotationAngle(0);
		// enable rotation of the chart by touch
		chart.setRotationEnabled(true);

		// The 1500 ms entry animation starts as soon as styling is applied.
		chart.animateY(1500, 
				com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutQuad);

		com.github.mikephil.charting.components.Legend l = chart.getLegend();
		l.setEnabled(true);
		
		l = chart.getLegend();
		l.setPosition(LegendPosition.RIGHT_OF_CHART);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
    }
    
    public void setEmptyStateVisible(boolean visible)
    {
    	View view = this.rootView.findViewById(R.id.empty_state);
    	
    	// Layouts without an empty_state view make this a no-op.
    	if(view == null)
    	{
    		return;
    	}
    	
    	if(visible)
    	{
    		view.setVisibility(View.VISIBLE);
    		
    		ImageView img = (ImageView) this.rootView.findViewById(R.id.img_empty);
    		
    		if(img != null)
    		{
    			Drawable originalDrawable = 
    					ColorUtil.getDrawable(R.drawable.ic_thumb_down_black_48dp);
    			
    			// SRC_ATOP tints only the icon's opaque pixels grey, keeping its shape.
    			originalDrawable.setColorFilter(Color.parseColor("#BDBDBD"), PorterDuff.Mode.SRC_ATOP);
    			
    			img.setImageDrawable(originalDrawable);
    		}
    	}
    	else
    	{
    		view.setVisibility(View.GONE);
    	}
    }
}
