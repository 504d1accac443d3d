package jp.galrimex.bullet;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start of the paid build: mvn -q test -Dtest=StartPaid */
@RunWith(RobolectricTestRunner.class)
public class StartPaid extends Start {
}
