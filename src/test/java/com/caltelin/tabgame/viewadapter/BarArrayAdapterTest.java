/*
 * Shows two BarValues rows through BarArrayAdapter in a ListView on a Robolectric activity, reads
 * each row's text views and HorizontalBarChart, then taps the second row twice to see its chart
 * open and close again.
 */
package com.caltelin.tabgame.viewadapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.model.BarValues;
import com.github.mikephil.charting.charts.HorizontalBarChart;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BarArrayAdapterTest {

	@Test
	public void rowsShowTheTeamsValuesAndATapExpandsAndCollapsesTheChart() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<BarValues> items = new ArrayList<>();
		// The points row passes 10 as its third value and the distance row passes 0; the checks
		// below expect the average label only on the points chart.
		items.add(new BarValues(screen.getString(R.string.statistic_points), 12, 8, 10, 0));
		items.add(new BarValues(screen.getString(R.string.statistic_distance), 1.5, 0.75, 0, 0));
		ListView list = new ListView(screen);
		list.setAdapter(new BarArrayAdapter(screen, items, "Die Eulen", "Die Füchse", "Durchschnitt"));
		screen.setContentView(list);
		// Running the looper lets the ListView lay out its rows; getChildAt finds no row before
		// that.
		ShadowLooper.idleMainLooper();

		View points = list.getChildAt(0);
		assertEquals("Points", text(points, R.id.statistics_icon_item));
		assertEquals("12", text(points, R.id.statistics_my_team_item));
		assertEquals("8", text(points, R.id.statistics_other_team_item));
		HorizontalBarChart pointsChart = points.findViewById(R.id.bar_chart);
		assertEquals(View.VISIBLE, pointsChart.getVisibility());
		// The chart labels are expected in the order average, other team, my team.
		assertEquals(List.of("Durchschnitt", "Die Füchse", "Die Eulen"), pointsChart.getData().getXVals());

		View distance = list.getChildAt(1);
		assertEquals("Distance", text(distance, R.id.statistics_icon_item));
		// Distance values keep their decimals and gain a km suffix, while the whole point values
		// show none.
		assertEquals("1.5 km", text(distance, R.id.statistics_my_team_item));
		assertEquals("0.75 km", text(distance, R.id.statistics_other_team_item));
		HorizontalBarChart distanceChart = distance.findViewById(R.id.bar_chart);
		assertEquals(List.of("Die Füchse", "Die Eulen"), distanceChart.getData().getXVals());
		assertEquals(View.GONE, distanceChart.getVisibility());

		tap(list, 1);
		assertEquals(View.VISIBLE, distanceChart.getVisibility());
		assertEquals(0, ((ViewGroup.MarginLayoutParams) distanceChart.getLayoutParams()).bottomMargin);
		tap(list, 1);
		assertEquals(View.GONE, distanceChart.getVisibility());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(ListView list, int row) {
		list.getChildAt(row).performClick();
		ShadowLooper.idleMainLooper();
		// Advancing the clock 500 ms runs the work the click posted with a delay, so the
		// visibility is settled before it is read.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
	}
}
