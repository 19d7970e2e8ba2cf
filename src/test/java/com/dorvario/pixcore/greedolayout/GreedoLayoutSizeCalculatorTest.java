package com.dorvario.pixcore.greedolayout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rows of a fixed-height layout 1000 px wide and 100 px high: every item is sized once, in its own row. */
public class GreedoLayoutSizeCalculatorTest {

	private static GreedoLayoutSizeCalculator fixedHeight(final double... ratios) {
		GreedoLayoutSizeCalculator calculator = new GreedoLayoutSizeCalculator(
				index -> index < ratios.length ? ratios[index] : ratios[ratios.length - 1]);
		calculator.setContentWidth(1000);
		calculator.setMaxRowHeight(100);
		calculator.setFixedHeight(true);
		return calculator;
	}

	@Test
	public void anItemTakenOutOfAFullRowStartsTheNextRow() {
		// 500 + 400 + 900 px overflow so far that the 900 px item goes on to the next row
		GreedoLayoutSizeCalculator calculator = fixedHeight(5, 4, 9, 5);
		assertEquals(1, calculator.getRowForChildPosition(2));
		// Row 1 holds 9 and 5, which is 1400 px; scaled to 1000 px, the first item is 900 × 1000 /
		// 1400 ≈ 643.
		assertEquals(643, calculator.sizeForChildAtPosition(2).getWidth());
	}

	@Test
	public void aFullWidthItemHasARowOfItsOwn() {
		GreedoLayoutSizeCalculator calculator = fixedHeight(2, 2, -1, 2);
		assertEquals(0, calculator.getRowForChildPosition(1));
		assertEquals(1, calculator.getRowForChildPosition(2));
	}

	@Test
	public void theFullWidthRowStartsAtTheFullWidthItem() {
		GreedoLayoutSizeCalculator calculator = fixedHeight(2, 2, -1, 2);
		assertEquals(0, calculator.getFirstChildPositionForRow(0));
		assertEquals(2, calculator.getFirstChildPositionForRow(1));
	}

	@Test
	public void rowsAfterAFullWidthItemHaveTheFixedHeight() {
		GreedoLayoutSizeCalculator calculator = fixedHeight(2, 2, -1, 2);
		// The row cut short by the full-width item is 75 px high, not the fixed 100.
		assertEquals(75, calculator.sizeForChildAtPosition(0).getHeight());
		assertEquals(100, calculator.sizeForChildAtPosition(3).getHeight());
	}
}
