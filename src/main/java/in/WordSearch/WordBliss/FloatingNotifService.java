package in.WordSearch.WordBliss;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The floating notification service; the app only ever stops it.
 */
public class FloatingNotifService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
