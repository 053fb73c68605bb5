package in.mellavo;

import android.app.Application;

/**
 * The game's own application base, under common.GameApplication.
 */
public class GameSpecificApplication extends Application {
}
