package jp.galrimex.bullet;

import org.junit.runner.RunWith;

/** The start of the free build: mvn -q test -Dtest=StartFree */
@RunWith(FreeRunner.class)
public class StartFree extends Start {
}
