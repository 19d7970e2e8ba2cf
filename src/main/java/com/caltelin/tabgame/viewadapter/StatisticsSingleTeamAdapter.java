/*
 * Builds the three statistics pages once, from the team and the given maxima, and serves these
 * same instances to the pager by position. animate lets the screen replay a page's chart when that
 * page is shown.
 */
package com.caltelin.tabgame.viewadapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.caltelin.tabgame.model.StatisticsTeam;
import com.caltelin.tabgame.views.statistics.StatisticsSingleDistanceFragment;
import com.caltelin.tabgame.views.statistics.StatisticsSingleItemFragment;
import com.caltelin.tabgame.views.statistics.StatisticsSinglePointsFragment;
import com.caltelin.tabgame.views.statistics.StatisticsSingleTasksFragment;

/**
 * The pages of the own team's statistics, in the order of the tab buttons: points, tasks, distance.
 */
public class StatisticsSingleTeamAdapter extends FragmentStateAdapter {
	private final StatisticsSingleItemFragment[] pages;

	public StatisticsSingleTeamAdapter(FragmentActivity activity, StatisticsTeam team, int maxPoints, int maxTasks) {
		super(activity);
		pages = new StatisticsSingleItemFragment[]{
				new StatisticsSinglePointsFragment(team, maxPoints),
				new StatisticsSingleTasksFragment(team, maxTasks),
				new StatisticsSingleDistanceFragment(team)};
	}

	@NonNull
	@Override
	public Fragment createFragment(int position) {
		// Returns the prebuilt instance rather than a new one; a position outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		return pages[position];
	}

	@Override
	public int getItemCount() {
		return pages.length;
	}

	/**
	 * Replays the chart animation of the page, once it shows.
	 */
	public void animate(int position) {
		// A page whose view is not created yet has nothing to animate, so the call is skipped.
		if (pages[position].getView() != null) {
			pages[position].animate();
		}
	}
}
