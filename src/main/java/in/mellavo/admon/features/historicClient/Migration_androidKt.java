/*
 * Reads old historic client JSON from a file named after the game ID, such as
 * "9-HistoricalClient.json" for game 9.
 */
package in.mellavo.admon.features.historicClient;

import org.jetbrains.annotations.NotNull;

public final class Migration_androidKt {
    @NotNull
    public static final String getOldHistoricClientJsonString(int gameId) {
      return  AndroidFileManager.INSTANCE.readFile(gameId+"-HistoricalClient.json");
    }
}
