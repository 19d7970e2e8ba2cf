package com.dorvario.pixcore;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The framework can build the fragment again after a rotation or the process's death. */
@RunWith(RobolectricTestRunner.class)
public class SimpleImageFragmentTest {

	@Test
	public void theFrameworkCanRecreateTheFragment() {
		// FragmentFactory builds the class by reflection through its public no-argument
		// constructor.
		assertTrue(new FragmentFactory().instantiate(getClass().getClassLoader(), SimpleImageFragment.class.getName())
				instanceof SimpleImageFragment);
	}
}
