/*
 * Turns a list of BarValues into statistic rows, each with a name label and icon, the two team
 * values and either a horizontal bar chart or a "no bar" text when the values give nothing to
 * draw. The distance statistic is handled apart from all others. It draws two bars with decimal
 * values and a km unit. Every other statistic draws three whole-number bars led by an average bar.
 * Rows expand and collapse on tap: isVisible holds the wanted state per position, toggle flips it
 * and calls notifyDataSetChanged, and getView compares it with the state read from the layout's
 * bottom margin and animates when the two differ. The points row starts expanded when its row view
 * is first inflated.
 */
package com.caltelin.tabgame.viewadapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.animation.ExpandAnimation;
import com.caltelin.tabgame.model.BarValues;
import com.caltelin.tabgame.system.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Customize the bar chart and set the values.
 */
public class BarArrayAdapter extends ArrayAdapter<BarValues> {

    private static final String LOG_TAG = "com.caltelin.tabgame.viewadapter.BarArrayAdapter";
    /**
     * One flag per item position, all false at construction; true means the row's chart should be
     * shown expanded.
     */
    private ArrayList<Boolean> isVisible;
    /**
     * This and the two labels below are cut to a letter count that depends on whether the device
     * is a tablet.
     */
    private String myTeamName;
    private String teamNameToCompare;
    private String average;
    /**
     * Stays 1 if reading the display metrics fails; it is used to convert the distance chart
     * height into pixels.
     */
    private float density = 1;

    public BarArrayAdapter(Context context, final ArrayList<BarValues> items, String teamNameToCompare, String myTeamName, String average) {
        super(context, 0, items);
        int letterNumberOnLabel;
        if (Util.isTablet(context))
        {
            letterNumberOnLabel = Constants.STATISTIC_ITEM_NAME_LENGTH_TABLET;
        } else {
            letterNumberOnLabel = Constants.STATISTIC_ITEM_NAME_LENGTH;
        }
        this.teamNameToCompare = Util.checkStringLength(teamNameToCompare, letterNumberOnLabel);
        this.myTeamName = Util.checkStringLength(myTeamName, letterNumberOnLabel);
        this.average = Util.checkStringLength(average, letterNumberOnLabel);
        isVisible = new ArrayList<>();
        for(int i = 0; i < items.size(); i++){
            // Flags are sized to the item list as it is at construction.
            isVisible.add(i, false);
        }
        try {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            density = metrics.density;
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Error reading device density", e);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BarValues barValuesItem = getItem(position);
        // generate bar data according to the item.
        BarData data = generateBarData(barValuesItem);

        boolean showBarChart;
        // check if the values are correct to display the bar chart.
        if (!barValuesItem.getName().equals(getContext().getString(R.string.statistic_distance))) {
            // The int casts truncate, so a value of 0.7 counts as zero, and (int) total > 0.1
            // holds only when the total is at least 1; for example, a total of 0.9 with both team
            // values below 1 shows the no-bar text.
            showBarChart = (int) barValuesItem.getMyTeam() != 0 || (int) barValuesItem.getOtherTeam() != 0 || (int) barValuesItem.getTotal() > 0.1;
        } else {
            // Raw double values are compared here, so 0.3 km already draws a bar, and the total is
            // ignored.
            showBarChart = barValuesItem.getMyTeam() != 0 || barValuesItem.getOtherTeam() != 0;
        }
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is passed in; the ViewHolder in the tag
        // saves repeated findViewById calls, and the per-statistic layout setup below runs only on
        // this path.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_statistics, null);
            viewHolder.icon = (TextView) convertView.findViewById(R.id.statistics_icon_item);
            viewHolder.myTeam = (TextView) convertView.findViewById(R.id.statistics_my_team_item);
            viewHolder.otherTeam = (TextView) convertView.findViewById(R.id.statistics_other_team_item);
            viewHolder.chart = (HorizontalBarChart) convertView.findViewById(R.id.bar_chart);
            viewHolder.noBar = (TextView) convertView.findViewById(R.id.no_bar);

            // show the points bar by default for tablet and phone.
            if (barValuesItem.getName().equals(convertView.getContext().getString(R.string.statistic_points))) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewHolder.chart.getLayoutParams();
                if(Util.isTablet(convertView.getContext())) {
                    // The points chart gets a right margin that differs between tablet and phone.
                    param.setMargins(0, 0, Constants.STATISTIC_MARGIN_RIGHT_TABLET, 0);
                } else {
                	param.setMargins(0, 0, Constants.STATISTIC_MARGIN_RIGHT, 0);
                }
                if (showBarChart) {
                    viewHolder.chart.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.noBar.setVisibility(View.VISIBLE);
                }
                // Marks the points row as wanted expanded, so the check further down opens it.
                isVisible.set(position, true);
            } else if (barValuesItem.getName().equals(convertView.getContext().getString(R.string.statistic_distance))) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewHolder.chart.getLayoutParams();
                float defaultHeight;
                if (Util.isTablet(getContext())) {
                    defaultHeight = Constants.STATISTIC_BAR_HEIGHT_TABLET;
                } else {
                    defaultHeight = Constants.STATISTIC_BAR_HEIGHT;
                }
                try {
                    // The height is scaled by density; for example, a default height of 100 at
                    // density 2.0 becomes 200 pixels.
                    int newHeight = Math.round(defaultHeight * density);
                    param.height = newHeight;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "could not set bar height correctly.", e);
                }
                viewHolder.chart.setLayoutParams(param);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // show statistic item names.
        viewHolder.icon.setText(barValuesItem.getName());
        // The statistic's image is placed above the label text, since it is passed as the top
        // drawable.
        viewHolder.icon.setCompoundDrawablesWithIntrinsicBounds(0, barValuesItem.getImageResource(), 0, 0);

        String statistic_my_team;
        String statistic_other_team;
        // show distance with km unit.
        if (barValuesItem.getName().equals(convertView.getContext().getString(R.string.statistic_distance))) {
            // Distance keeps its decimals, so 12.5 shows "12.5 km"; other statistics are
            // truncated, so 12.9 points shows "12".
            statistic_my_team = String.valueOf(barValuesItem.getMyTeam()) + " km";
            statistic_other_team = String.valueOf(barValuesItem.getOtherTeam()) + " km";
        } else {
            statistic_my_team = String.valueOf((int) barValuesItem.getMyTeam());
            statistic_other_team = String.valueOf((int) barValuesItem.getOtherTeam());
        }

        viewHolder.myTeam.setText(statistic_my_team);
        viewHolder.otherTeam.setText(statistic_other_team);

        if (showBarChart) {
            // The chart is set up for display only: no description, touch, highlight, pinch zoom
            // or grid background.
            viewHolder.chart.setDescription("");
            viewHolder.chart.setDrawBarShadow(false);
            viewHolder.chart.setPinchZoom(false);
            viewHolder.chart.setDrawGridBackground(false);
            viewHolder.chart.setHighlightEnabled(false);
            viewHolder.chart.setTouchEnabled(false);

            XAxis xAxis = viewHolder.chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);
            if (Util.isTablet(convertView.getContext())) {
                xAxis.setTextSize(Constants.STATISTIC_BAR_TEXTSIZE_TABLET);
            } else {
                xAxis.setTextSize(Constants.STATISTIC_BAR_TEXTSIZE);
            }
            xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            YAxis yAxisLeft = viewHolder.chart.getAxisLeft();
            int spaceOnTheTopForDistance;
            if (Util.isTablet(convertView.getContext())) {
            	spaceOnTheTopForDistance = Constants.STATISTIC_SPACE_TOP_TABLET;
            } else {
            	spaceOnTheTopForDistance = Constants.STATISTIC_SPACE_TOP;
            }
            if (barValuesItem.getName().equals(convertView.getContext().getString(R.string.statistic_distance))) {
                double maxDistanceValue;
                if (barValuesItem.getMyTeam() > barValuesItem.getOtherTeam()) {
                    maxDistanceValue = barValuesItem.getMyTeam();
                } else {
                    maxDistanceValue = barValuesItem.getOtherTeam();
                }
                // Larger distances get extra space above the top bar, and more on phones than on
                // tablets: a phone row whose larger value is 250 gets STATISTIC_SPACE_TOP plus 5,
                // and one with 1500 gets plus 11; values under 100 get nothing extra.
                if (maxDistanceValue >= 1000) {
                    if (Util.isTablet(convertView.getContext())) {
                        spaceOnTheTopForDistance += 4;
                    } else {
                        spaceOnTheTopForDistance += 11;
                    }
                } else if (maxDistanceValue >= 100) {
                    if (Util.isTablet(convertView.getContext())) {
                        spaceOnTheTopForDistance += 2;
                    } else {
                        spaceOnTheTopForDistance += 5;
                    }
                }
            }
            yAxisLeft.setSpaceTop(spaceOnTheTopForDistance);
            yAxisLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            yAxisLeft.setEnabled(false);
            if (Util.isTablet(convertView.getContext())) {
                yAxisLeft.setTextSize(Constants.STATISTIC_BAR_TEXTSIZE_TABLET);
            } else {
                yAxisLeft.setTextSize(Constants.STATISTIC_BAR_TEXTSIZE);
            }

            YAxis yAxisRight = viewHolder.chart.getAxisRight();
            yAxisRight.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            yAxisRight.setEnabled(false);

            // The chart gets the data built before the view was chosen; invalidate then redraws
            // it.
            viewHolder.chart.setData(data);
            viewHolder.chart.getLegend().setEnabled(false); 
            viewHolder.chart.invalidate();
        }

        // expand and collapse animation.
        boolean isChartExpanded;
        if (showBarChart) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewHolder.chart.getLayoutParams();
            // A non-negative bottom margin is read as expanded and a negative one as collapsed.
            isChartExpanded = param.bottomMargin >= 0;
        } else {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewHolder.noBar.getLayoutParams();
            isChartExpanded = param.bottomMargin >= 0;
        }
        // The animation runs only when the wanted state differs from the layout state, in either
        // direction.
        if (isVisible.get(position) != isChartExpanded) {
            if (showBarChart) {
                expand(viewHolder.chart);
            } else {
                expand(viewHolder.noBar);
            }
        }
        // The listener is set again on every call because recycled views may now show a different
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(position);
            }
        });
        return convertView;
    }

    // Hide or show views.
    private void toggle(int position) {
        if (isVisible.get(position)) {
                isVisible.set(position, false);
        } else {
            isVisible.set(position, true);
        }
        // Re-rendering makes getView run again, and there the new flag is compared with the layout
        // and animated.
        notifyDataSetChanged();
    }

    // open and close to show Statistic for chart animation.
    private void expand(View view) {
        if (view != null) {
            final int duration = 200;
            ExpandAnimation animation = new ExpandAnimation(view, duration);
            view.startAnimation(animation);
        }
    }

    // generate labels and colors for bar data according to the values.
    private BarData generateBarData(BarValues barValuesItem) {
        // Entries, labels and colors are filled in the same order. Other statistics get three
        // entries at x positions 0, 1 and 2 (average, my team, other team), with orange added
        // first. Distance gets only two entries at 0 and 1, with just blue and green. The values
        // are truncated to int except for distance.
        ArrayList<BarEntry> entries1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        if (!barValuesItem.getName().equals(getContext().getString(R.string.statistic_distance))) {
            entries1.add(new BarEntry((int) barValuesItem.getTotal(), 0));
            entries1.add(new BarEntry((int) barValuesItem.getMyTeam(), 1));
            entries1.add(new BarEntry((int) barValuesItem.getOtherTeam(), 2));
            // The average label is added only for three-bar statistics, which keeps the labels
            // aligned with the entries.
            xVals.add(average);
            // orange color.
            colors.add(Color.rgb(254, 149, 7));
        } else {
            entries1.add(new BarEntry((float) barValuesItem.getMyTeam(), 0));
            entries1.add(new BarEntry((float) barValuesItem.getOtherTeam(), 1));
        }
        xVals.add(myTeamName);
        xVals.add(teamNameToCompare);
        // blue color.
        colors.add(Color.rgb(51, 181, 229));
        // green color.
        colors.add(Color.rgb(173, 255, 47));

        BarDataSet set1 = new BarDataSet(entries1, "");
        set1.setBarSpacePercent(20f);
        set1.setColors(colors);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextColor(ContextCompat.getColor(getContext(), R.color.white));
        if (Util.isTablet(getContext())) {
            data.setValueTextSize(Constants.STATISTIC_BAR_TEXTSIZE_TABLET);
        } else {
            data.setValueTextSize(Constants.STATISTIC_BAR_TEXTSIZE);
        }
        if (!barValuesItem.getName().equals(getContext().getString(R.string.statistic_distance))) {
            // The pattern "0" shows whole numbers only.
            data.setValueFormatter(new ValueFormatter() {
                DecimalFormat mFormat = new DecimalFormat("0");
                @Override
                public String getFormattedValue(float v) {
                    return mFormat.format(v);
                }
            });
        } else {
            // Up to three decimals with a '.' separator in any locale and no grouping: 3.25 shows
            // "3.25", 2.0 shows "2" and 1234.5 shows "1234.5".
            data.setValueFormatter(new ValueFormatter() {
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
                DecimalFormat mFormat;
                String sample = "0.###";
            
                @Override
                public String getFormattedValue(float v) {
                    otherSymbols.setDecimalSeparator('.');
                    mFormat = new DecimalFormat(sample, otherSymbols);
                    return mFormat.format(v);
                }
            });
        }

        return data;
    }

    /**
     * Caches the child views of one inflated row; it is stored in the row view's tag.
     */
    private class ViewHolder {
        TextView icon;
        TextView myTeam;
        TextView otherTeam;
        HorizontalBarChart chart;
        TextView noBar;
    }

}
