/*
 * Checks Team's natural order: ranked teams come first by rising rank, and a team whose rank was
 * never set sorts last.
 */
package com.caltelin.tabgame.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TeamOrderTest {

	/**
	 * Passing null skips setPlatz, so the rank stays unset and getPlatz reads null, as asserted
	 * below.
	 */
	private static Team ranked(Integer platz) {
		Team team = new Team();
		if (platz != null) {
			team.setPlatz(platz);
		}
		return team;
	}

	@Test
	public void teamsWithoutARankSortAfterTheRankedOnes() {
		List<Team> teams = new ArrayList<>(Arrays.asList(ranked(3), ranked(null), ranked(1)));
		Collections.sort(teams);
		assertEquals(Arrays.asList(1, 3, null), Arrays.asList(teams.get(0).getPlatz(), teams.get(1).getPlatz(), teams.get(2).getPlatz()));
	}
}
