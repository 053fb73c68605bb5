/*
 * Checks GameSpecific's local storage as the store behind Game and Experiment: strings saved under
 * a file name are parsed and read back through their getters. setUp has to give GameSpecific the
 * application context and initialise the storage before any save or load.
 */
package in.mellavo.glue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.common.Experiment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Game state read from and written to the engine's local storage. */
@RunWith(RobolectricTestRunner.class)
public class GlueStateTest {
    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        GameSpecific.setContext(context);
        GameSpecific.initLocalStorage(context);
    }

    @Test
    public void savedGameAndExperimentsAreReadBack() throws Exception {
        // A file that was never saved reads back as null, not as an empty string.
        assertNull(GameSpecific.loadFromLocalStorage("bliss_native.json"));
        GameSpecific.saveToLocalStorage("bliss_native.json", "{\"lastLogin\":41,\"puzCompleted\":7}");
        Game game = Game.get();
        assertEquals(41, game.getLastLogin());
        assertEquals(7, game.getPuzCompleted());

        GameSpecific.saveToLocalStorage("bliss_experiments.json",
                "{\"arr\":[{\"expName\":\"showJSPopup\",\"chosenVariant\":\"2\"}]}");
        Experiment.setContext(RuntimeEnvironment.getApplication());
        Experiment.get();
        assertEquals("2", Experiment.getChosenVariant("showJSPopup"));
        // A name missing from the stored array gives "0".
        assertEquals("0", Experiment.getChosenVariant("missing"));
    }

    @Test
    public void nativeGameFileWinsOverTheScriptsOne() throws Exception {
        // With both files saved, Game reads lastLogin 2 from bliss_native.json, not 1 from
        // bliss.json. After the native file is saved again with 3, the test expects the next
        // Game.get to return 3.
        GameSpecific.saveToLocalStorage("bliss.json", "{\"lastLogin\":1}");
        GameSpecific.saveToLocalStorage("bliss_native.json", "{\"lastLogin\":2}");
        assertEquals(2, Game.get().getLastLogin());
        GameSpecific.saveToLocalStorage("bliss_native.json", "{\"lastLogin\":3}");
        assertEquals("{\"lastLogin\":3}", GameSpecific.loadFromLocalStorage("bliss_native.json"));
        assertEquals(3, Game.get().getLastLogin());
    }
}
